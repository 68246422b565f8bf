/*
 * Translates two kinds of driver failure into the app's ResultCode values. Integer statuses
 * carried by RfidApi exceptions go through the nested RfidStatus lookup. STUHFL return codes are
 * switched on directly. Several driver codes collapse into one ResultCode, so callers cannot tell
 * them apart afterwards. Statuses with no case become UnknownError silently. Unmatched return
 * codes are logged before becoming UnknownError.
 */
package app.bluetooth.support;

import app.reader.setting.ResultCode;

import com.drametix.rfid.RfidApi;
import com.drametix.stuhfl.STUHFL_E;

public class RfidErrorMapper {

    private static final String LOG_TAG = "c";

    public static ResultCode fromRfidException(RfidApi.RfidApiException ex) {

        // Statuses with no case below, such as RFID_ERROR_ALREADY_OPEN or
        // RFID_ERROR_OPERATION_CANCELLED, keep this UnknownError default.
        ResultCode mappedErrorCode = ResultCode.UnknownError;

        // fromCode never returns null, so the switch cannot fail on it. An unrecognised integer
        // becomes RFID_ERROR_FAILURE, which has no case and ends as UnknownError.
        RfidStatus rfidStatus = RfidStatus.fromCode(ex.getStatus());

        switch (rfidStatus) {
            case RFID_STATUS_OK:
                mappedErrorCode = ResultCode.NoError;
                break;

            case RFID_ERROR_INVALID_ANTENNA:
            case RFID_ERROR_INVALID_PARAMETER:
                mappedErrorCode = ResultCode.ParamError;
                break;

            case RFID_ERROR_RADIO_NOT_RESPONDING:
                mappedErrorCode = ResultCode.Timeout;
                break;

            case RFID_ERROR_NONVOLATILE_OUT_OF_BOUNDS:
                mappedErrorCode = ResultCode.OutOfRange;
                break;

            case RFID_ERROR_NOT_SUPPORTED:
                mappedErrorCode = ResultCode.NotSupported;
                break;

            case RFID_ERROR_OUT_OF_MEMORY:
            // Running out of memory and overflowing the receive buffer are reported identically.
            case RFID_ERROR_RECEIVE_OVERFLOW:
                mappedErrorCode = ResultCode.MemoryOverrun;
                break;

            case RFID_ERROR_RADIO_BUSY:
            // A radio that is busy and an operation that is not allowed right now both tell the
            // caller the device is busy.
            case RFID_ERROR_CURRENTLY_NOT_ALLOWED:
                mappedErrorCode = ResultCode.BusyDevice;
                break;

            // Handle, hardware failure and missing radio all map to InvalidModule.
            case RFID_ERROR_INVALID_HANDLE:
            case RFID_ERROR_RADIO_FAILURE:
            case RFID_ERROR_RADIO_NOT_PRESENT:
                mappedErrorCode = ResultCode.InvalidModule;
                break;

            default:
                break;
        }
        return mappedErrorCode;
    }

    public static ResultCode fromRetCode(STUHFL_E.RET_CODE retCode) {

        // Starting from NoError lets NONE fall through with only a break.
        ResultCode mappedError = ResultCode.NoError;
        // retCode must not be null, because switching on a null enum throws NullPointerException.
        switch (retCode) {

            case NONE:
                break;

            case GEN2_SELECT:
                mappedError = ResultCode.NoTagReply;
                break;

            case TIMEOUT:
                // Timeout error
                mappedError = ResultCode.Timeout;
                break;

            case GEN2_ERRORCODE_POWER_SHORTAGE:
                mappedError = ResultCode.InsufficientPower;
                break;

            case GEN2_ERRORCODE_NONSPECIFIC:
                // Non specific error
                mappedError = ResultCode.NonSpecificError;
                break;

            case GEN2_ERRORCODE_MEMLOCKED:
                mappedError = ResultCode.MemoryLocked;
                break;

            case GEN2_ERRORCODE_MEMOVERRUN:
                mappedError = ResultCode.MemoryOverrun;
                break;

            // Shares MemoryOverrun with GEN2_ERRORCODE_MEMOVERRUN.
            case NOMEM:
                // No memory error
                mappedError = ResultCode.MemoryOverrun;
                break;

            case GEN2_ERRORCODE_NOTSUPPORTED:
                mappedError = ResultCode.NotSupported;
                break;

            case PARAM:
                // parameter error
                mappedError = ResultCode.ParamError;
                break;

            case BUSY:
                // device was busy
                mappedError = ResultCode.BusyDevice;
                break;

            case GEN2_ERRORCODE_OTHER:
                mappedError = ResultCode.OtherError;
                break;

            default:
                // Logs the numeric value, since unmatched codes otherwise lose their identity once
                // mapped to UnknownError.
                Logger.log(LOG_TAG, "Could not match RET_CODE: %d", retCode.toInt());
                mappedError = ResultCode.UnknownError;
                break;
        }
        return mappedError;
    }

    /**
     * Pairs each driver status name with its integer code: 0 for OK, then consecutive negatives
     * from -9999 down to -9973.
     */
    enum RfidStatus {

        RFID_STATUS_OK(0),
        RFID_ERROR_ALREADY_OPEN(-9999),
        RFID_ERROR_BUFFER_TOO_SMALL(-9998),
        RFID_ERROR_FAILURE(-9997),
        RFID_ERROR_DRIVER_LOAD(-9996),
        RFID_ERROR_DRIVER_MISMATCH(-9995),
        RFID_ERROR_RESERVED_01(-9994),
        RFID_ERROR_INVALID_ANTENNA(-9993),
        RFID_ERROR_INVALID_HANDLE(-9992),
        RFID_ERROR_INVALID_PARAMETER(-9991),
        RFID_ERROR_NO_SUCH_RADIO(-9990),
        RFID_ERROR_NOT_INITIALIZED(-9989),
        RFID_ERROR_NOT_SUPPORTED(-9988),
        RFID_ERROR_OPERATION_CANCELLED(-9987),
        RFID_ERROR_OUT_OF_MEMORY(-9986),
        RFID_ERROR_RADIO_BUSY(-9985),
        RFID_ERROR_RADIO_FAILURE(-9984),
        RFID_ERROR_RADIO_NOT_PRESENT(-9983),
        RFID_ERROR_CURRENTLY_NOT_ALLOWED(-9982),
        RFID_ERROR_RADIO_NOT_RESPONDING(-9981),
        RFID_ERROR_NONVOLATILE_INIT_FAILED(-9980),
        RFID_ERROR_NONVOLATILE_OUT_OF_BOUNDS(-9979),
        RFID_ERROR_NONVOLATILE_WRITE_FAILED(-9978),
        RFID_ERROR_RECEIVE_OVERFLOW(-9977),
        RFID_ERROR_UNEXPECTED_VALUE(-9976),
        RFID_ERROR_NONVOLATILE_CRC_FAILED(-9975),
        RFID_ERROR_NONVOLATILE_PACKET_HEADER(-9974),
        RFID_ERROR_NONVOLATILE_MAX_PACKET_LENGTH(-9973);

        private final int code;

        RfidStatus(int code) {
            this.code = code;
        }

        /**
         * Scans values() linearly. A code with no constant, such as 5, returns RFID_ERROR_FAILURE
         * rather than null, so callers can switch on the result directly.
         */
        public static RfidStatus fromCode(int code) {

            for (RfidStatus s : RfidStatus.values()) {
                if (s.getCode() == code) {
                    return s;
                }
            }
            return RFID_ERROR_FAILURE;
        }

        public int getCode() {
            return this.code;
        }
    }
}
