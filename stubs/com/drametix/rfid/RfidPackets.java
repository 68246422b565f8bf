// Stand-in for the packet types of the RM100 radio library (com.drametix.rfid), written from the way
// Rm100UhfReader's ReaderPacketCallback reads them. A packet is an 8-byte header (version, flags,
// type, length in 32-bit words after the header, reserved) followed by its body; the header words
// and the multi-byte body fields travel little-endian and are read here as stored, so the reader
// swaps them, as it does with the real library.
package com.drametix.rfid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RfidPackets {
    public static final int RFID_PACKET_TYPE_COMMAND_BEGIN = 0;
    public static final int RFID_PACKET_TYPE_COMMAND_END = 1;
    public static final int RFID_PACKET_TYPE_18K6C_INVENTORY = 5;
    public static final int RFID_PACKET_TYPE_18K6C_TAG_ACCESS = 6;

    /** Tag access flags: the MAC reported a protocol error, or the tag backscattered an error. */
    public static final int RFID_18K6C_TAG_ACCESS_FLAG_MAC_ERROR = 0x01;
    public static final int RFID_18K6C_TAG_ACCESS_FLAG_BACKSCATTER_ERROR = 0x02;

    public static boolean RFID_18K6C_TAG_ACCESS_MAC_ERROR(byte flags) {
        return (flags & RFID_18K6C_TAG_ACCESS_FLAG_MAC_ERROR) != 0;
    }

    public static boolean RFID_18K6C_TAG_ACCESS_BACKSCATTER_ERROR(byte flags) {
        return (flags & RFID_18K6C_TAG_ACCESS_FLAG_BACKSCATTER_ERROR) != 0;
    }

    /** The top two flag bits count the padding bytes at the end of the data. */
    public static int RFID_18K6C_TAG_ACCESS_PADDING_BYTES(byte flags) {
        return (flags & 0xFF) >> 6;
    }

    public static class RfidPacketCommon {
        public byte pkt_ver;
        public byte flags;
        public short pkt_type;
        public short pkt_len;
        public short reserved;

        public RfidPacketCommon(ByteBuffer buffer) {
            pkt_ver = buffer.get(0);
            flags = buffer.get(1);
            pkt_type = buffer.getShort(2);
            pkt_len = buffer.getShort(4);
            reserved = buffer.getShort(6);
        }

        /** Bytes of this packet in the buffer: the header plus pkt_len words, bounded by the buffer. */
        int size(ByteBuffer buffer) {
            int len = Short.reverseBytes(pkt_len) & 0xFFFF;
            return Math.min(buffer.limit(), 8 + len * 4);
        }

        /**
         * Builds one packet as the radio sends it. The body is padded to whole words and the
         * padding count goes into the top two flag bits.
         */
        static byte[] build(int type, int flags, byte[] body) {
            int padding = (4 - body.length % 4) % 4;
            ByteBuffer out = ByteBuffer.allocate(8 + body.length + padding).order(ByteOrder.LITTLE_ENDIAN);
            out.put((byte) 1);
            out.put((byte) ((flags & 0x3F) | (padding << 6)));
            out.putShort((short) type);
            out.putShort((short) ((body.length + padding) / 4));
            out.putShort((short) 0);
            out.put(body);
            return out.array();
        }
    }

    public static class RfidPacketCommandBegin extends RfidPacketCommon {
        public int command;
        public int ms_ctr;

        public RfidPacketCommandBegin(ByteBuffer buffer) {
            super(buffer);
            command = buffer.getInt(8);
            ms_ctr = buffer.getInt(12);
        }
    }

    public static class RfidPacketCommandEnd extends RfidPacketCommon {
        public int ms_ctr;
        public int status;

        public RfidPacketCommandEnd(ByteBuffer buffer) {
            super(buffer);
            ms_ctr = buffer.getInt(8);
            status = buffer.getInt(12);
        }
    }

    /** Body: ms counter, RSSI in tenths of dBm, 6 reserved bytes, then PC + EPC + CRC (+ read data). */
    public static class RfidPacket18K6CInventory extends RfidPacketCommon {
        public int ms_ctr;
        public short rssi;
        public byte[] inv_data;

        public RfidPacket18K6CInventory(ByteBuffer buffer) {
            super(buffer);
            ms_ctr = buffer.getInt(8);
            rssi = buffer.getShort(12);
            inv_data = slice(buffer, 20, size(buffer));
        }
    }

    /** Body: ms counter, command, tag error code, protocol error code, 4 reserved bytes, then data. */
    public static class RfidPacket18K6CTagAccess extends RfidPacketCommon {
        public int ms_ctr;
        public byte command;
        public byte tag_error_code;
        public short prot_error_code;
        public byte[] data;

        public RfidPacket18K6CTagAccess(ByteBuffer buffer) {
            super(buffer);
            ms_ctr = buffer.getInt(8);
            command = buffer.get(12);
            tag_error_code = buffer.get(13);
            prot_error_code = buffer.getShort(14);
            data = slice(buffer, 20, size(buffer));
        }
    }

    private static byte[] slice(ByteBuffer buffer, int from, int to) {
        byte[] out = new byte[Math.max(0, to - from)];
        for (int i = 0; i < out.length; i++) {
            out[i] = buffer.get(from + i);
        }
        return out;
    }
}
