package com.drametix.stuhfl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.drametix.stuhfl.sim.Rp902Device;
import com.drametix.stuhflBridge.ISerialStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Gen2 read and write through STUHFL on a serial stream wired to the RP902 stand-in.
 */
public class STUHFL_T_Gen2_ReadWriteTest {

    private Rp902Device device;

    @Before
    public void connect() throws IOException {
        PipedOutputStream hostOut = new PipedOutputStream();
        PipedInputStream deviceIn = new PipedInputStream(hostOut, 4096);
        PipedInputStream hostIn = new PipedInputStream(4096);
        PipedOutputStream deviceOut = new PipedOutputStream(hostIn);
        device = new Rp902Device("RP902-0001", "RP902A0001");
        device.attach(deviceIn, deviceOut);
        STUHFL.getInstance().connect(new ISerialStream() {
            @Override
            public int read(byte[] buf, int length) {
                try {
                    int n = Math.min(hostIn.available(), length);
                    return n == 0 ? 0 : hostIn.read(buf, 0, n);
                } catch (IOException e) {
                    return -1;
                }
            }

            @Override
            public int write(byte[] buf, int length) {
                try {
                    hostOut.write(buf, 0, length);
                    return length;
                } catch (IOException e) {
                    return -1;
                }
            }
        });
    }

    @After
    public void disconnect() {
        STUHFL.getInstance().disconnect();
        device.detach();
    }

    @Test
    public void writtenUserWordIsReadBackAndWrongPasswordIsRefused() {
        // the strongest tag in the field answers: 3074257BF7194E4000001A85, access password 0
        STUHFL_T_Gen2_Write write = new STUHFL_T_Gen2_Write();
        write.memoryBank = STUHFL_E.GEN2_MEMORY_BANK.USER;
        write.wordPtr = 1;
        write.data = new byte[]{(byte) 0xBE, (byte) 0xEF};
        assertEquals(STUHFL_E.RET_CODE.NONE, write.execute());

        STUHFL_T_Gen2_Read read = new STUHFL_T_Gen2_Read();
        read.memoryBank = STUHFL_E.GEN2_MEMORY_BANK.USER;
        read.wordPtr = 0;
        read.numBytesToRead = 4;
        assertEquals(STUHFL_E.RET_CODE.NONE, read.execute());
        assertArrayEquals(new byte[]{0x00, 0x11, (byte) 0xBE, (byte) 0xEF}, read.data);

        write.pwd = new byte[]{1, 2, 3, 4};
        write.data = new byte[]{0x00, 0x00};
        assertEquals(STUHFL_E.RET_CODE.GEN2_ACCESS, write.execute());
        assertEquals(STUHFL_E.RET_CODE.NONE, read.execute());
        assertArrayEquals(new byte[]{0x00, 0x11, (byte) 0xBE, (byte) 0xEF}, read.data);
    }
}
