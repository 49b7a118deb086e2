/*
 * Builds five-byte command packets and decodes reply packets into debug log lines, with no state
 * kept between calls. Each make*Packet writes four fixed bytes and then appends makeLRC, the XOR
 * checksum. dataReceived sorts a reply by its length and by its fourth byte. A 3-byte reply is
 * split into two config bitfield bytes, which the GetBit-based getConfig* getters decode. Longer
 * replies are read as big-endian fields with convertLongValue or as characters with
 * convertStringValue. Every method is static.
 */
package kr.co.pridetia.blackvuebtcontrol.util;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Locale;

public class PacketUtils
{
    public static byte[] makeTestPacket()
    {
        // ByteBuffer.allocate zero-fills, so when makeLRC runs over the whole array the fifth slot
        // is still 0 and adds nothing; XOR of 43 06 00 4F gives 0x45 ^ 0x4F = 0x0A, which becomes
        // byte 4.
        ByteBuffer _cmdPacket = ByteBuffer.allocate(5);

        _cmdPacket.put((byte)0x43);
        _cmdPacket.put((byte)0x06);
        _cmdPacket.put((byte)0x00);
        _cmdPacket.put((byte)0x4F);
        _cmdPacket.put(makeLRC(_cmdPacket.array()));

        return _cmdPacket.array();
    }

    public static byte[] makeModelPacket()
    {
        // Same layout as makeTestPacket except the fourth byte, 0x52, the value dataReceived
        // matches in data[3] for its 16-byte branch; the checksum here is 0x45 ^ 0x52 = 0x17.
        ByteBuffer _cmdPacket = ByteBuffer.allocate(5);

        _cmdPacket.put((byte)0x43);
        _cmdPacket.put((byte)0x06);
        _cmdPacket.put((byte)0x00);
        _cmdPacket.put((byte)0x52);
        _cmdPacket.put(makeLRC(_cmdPacket.array()));

        return _cmdPacket.array();
    }

    public static byte[] makeInfoPacket()
    {
        // Fourth byte 0x51 matches dataReceived's 20-byte branch; the checksum is 0x45 ^ 0x51 =
        // 0x14.
        ByteBuffer _cmdPacket = ByteBuffer.allocate(5);

        _cmdPacket.put((byte)0x43);
        _cmdPacket.put((byte)0x06);
        _cmdPacket.put((byte)0x00);
        _cmdPacket.put((byte)0x51);
        _cmdPacket.put(makeLRC(_cmdPacket.array()));

        return _cmdPacket.array();
    }

    /**
     * XORs every byte, so an empty array gives 0, and XOR over a packet that already ends in its
     * correct checksum also gives 0.
     */
    public static byte makeLRC(byte[] pData)
    {
        byte bResult = 0;

        for (int i=0;i<pData.length;i++)
        {
            bResult ^= pData[i];
        }

        return bResult;
    }

    /**
     * Returns false for replies shorter than 4 bytes, even though 3-byte replies are still decoded
     * and logged, and true for any reply of 4 or more bytes, even if byte 3 matches neither branch
     * or the length is too short for its branch.
     */
    public static boolean dataReceived(byte[] data)
    {
        StringBuilder _Packet = new StringBuilder(data.length);
        for (byte byteChar : data)
            _Packet.append(String.format(Locale.ENGLISH, "%02X ", byteChar));

        Log.d("PacketUtils", "PacketUtils dataReceived ==> "+ _Packet.toString());

        // Two config bytes: data[0] carries bits 6..0 (charging voltage, BLE, LED, charge state)
        // and data[1] carries bits 7..0; data[2] is not read.
        if (data.length == 3)
        {
            Log.d("PacketUtils", "PacketUtils dataReceived Inf/config ==> " + String.format(Locale.ENGLISH, "0x%02X 0x%02X", data[0], data[1]));

            byte[] temp = convertBitToByte(data[0]);
            Log.d("PacketUtils", "PacketUtils dataReceived Inf/config 1 ==> " + new String(temp));

            temp = convertBitToByte(data[1]);
            Log.d("PacketUtils", "PacketUtils dataReceived Inf/config 2 ==> " + new String(temp));

            Log.d("PacketUtils", "PacketUtils dataReceived 충전전압 ==> " + getConfigChargingVoltage(data[0]));
            Log.d("PacketUtils", "PacketUtils dataReceived BLE 동작 ==> " + getConfigBLEAction(data[0]));
            Log.d("PacketUtils", "PacketUtils dataReceived LED 동작 ==> " + getConfigLEDAction(data[0]));
            Log.d("PacketUtils", "PacketUtils dataReceived 충전상태 ==> " + getConfigChargingState(data[0]));

            Log.d("PacketUtils", "PacketUtils dataReceived 차단전압 ==> " + getConfigInterceptionVoltage(data[1]));
            Log.d("PacketUtils", "PacketUtils dataReceived 충전전류 ==> " + getConfigChargingCurrent(data[1]));
            Log.d("PacketUtils", "PacketUtils dataReceived BEEP 동작 ==> " + getConfigBEEP(data[1]));
            Log.d("PacketUtils", "PacketUtils dataReceived 배터리동작 ==> " + getConfigBatteryAction(data[1]));
            Log.d("PacketUtils", "PacketUtils dataReceived E-Charging ==> " + getConfigECharging(data[1]));
            Log.d("PacketUtils", "PacketUtils dataReceived R-Charging ==> " + getConfigRCharging(data[1]));
            Log.d("PacketUtils", "PacketUtils dataReceived ACC-Sensing ==> " + getConfigACCSensing(data[1]));

            return false;
        }
        else if (data.length < 4)
        {
            return false;
        }
        else
        {
            // The length guard keeps the reads in bounds: the model-name field spans indexes 10 to
            // 15, so 16 bytes are needed.
            if (data[3] == 0x52 && data.length >= 16)
            {
                Log.d("PacketUtils", "PacketUtils dataReceived 펌웨어버전 ==> " + convertLongValue(data, 4, 2));
                Log.d("PacketUtils", "PacketUtils dataReceived 날짜 (년도) ==> " + convertLongValue(data, 6, 2));
                Log.d("PacketUtils", "PacketUtils dataReceived 날짜 (월) ==> " + convertLongValue(data, 8, 2));
                Log.d("PacketUtils", "PacketUtils dataReceived 모델명 ==> " + convertStringValue(data, 10, 6));
            }

            // The highest field is the 2-byte value at index 18, so the last index read is 19 and
            // 20 bytes are needed.
            if (data[3] == 0x51 && data.length >= 20)
            {
                Log.d("PacketUtils", "PacketUtils dataReceived 배터리 용량 ==> " + convertLongValue(data, 4, 1));
                Log.d("PacketUtils", "PacketUtils dataReceived 방전가능시간 ==> " + convertLongValue(data, 5, 2));
                long chargingTime = convertLongValue(data, 7, 2);
                Log.d("PacketUtils", "PacketUtils dataReceived 충전가능시간 ==> " + chargingTime);
                // Splits minutes into hours and minutes, e.g. 135 gives min 15 and hour 2, logged
                // as "02:15".
                int min = (int) (chargingTime % 60);
                // The cast applies to (chargingTime - min) before dividing, and the division is
                // exact because the remainder is already removed.
                int hour = (int) (chargingTime - min) / 60;
                Log.d("PacketUtils", "PacketUtils dataReceived 시간:분 ==> " + String.format(Locale.ENGLISH, "%02d:%02d", hour, min));
                long temp = convertLongValue(data, 9, 1);
                // Subtracts an offset of 100; if the result is 0 or below, the raw byte is logged
                // instead, e.g. 125 logs 25, while 80 or 100 logs 80 or 100.
                temp -= 100;
                if (temp <= 0)
                    temp = convertLongValue(data, 9, 1);
                Log.d("PacketUtils", "PacketUtils dataReceived 배터리 온도 ==> " + temp);
                temp = convertLongValue(data, 10, 1);
                // The byte holds tenths of a volt, e.g. 128 prints "12.8V".
                Log.d("PacketUtils", "PacketUtils dataReceived 배터리 전압 ==> " + String.format(Locale.ENGLISH, "%2.1fV", temp / 10.0f));
                Log.d("PacketUtils", "PacketUtils dataReceived 입력 전압 ==> " + convertLongValue(data, 11, 1));
                Log.d("PacketUtils", "PacketUtils dataReceived 출력전압 ==> " + convertLongValue(data, 12, 1));
                Log.d("PacketUtils", "PacketUtils dataReceived ACC전압 ==> " + convertLongValue(data, 13, 1));
                Log.d("PacketUtils", "PacketUtils dataReceived 충전전류 ==> " + convertLongValue(data, 14, 2));
                Log.d("PacketUtils", "PacketUtils dataReceived 방전전류 ==> " + convertLongValue(data, 16, 2));
                Log.d("PacketUtils", "PacketUtils dataReceived 장착배터리용량 ==> " + convertLongValue(data, 18, 2));
            }
        }

        return true;
    }

    /**
     * Reads len bytes big-endian, with data[pos] most significant, e.g. {0x01, 0x2C} gives 300.
     * The sum is kept in an int, so a 4-byte value with a top byte of 0x80 or more comes out
     * negative, and bytes beyond four shift out. Throws ArrayIndexOutOfBoundsException if pos +
     * len exceeds data.length.
     */
    public static long convertLongValue (byte[] data, int pos, int len)
    {
        int n = 0;
        for(int i = pos; i < (pos + len); ++i)
        {
            // Masking with 0xff stops sign extension, so (byte)0xC8 adds 200 rather than -56.
            n = (n << 8) | (data[i] & 0xff);
        }

        return n;
    }

    /**
     * Maps each byte to the char with the same code, so ASCII bytes come through unchanged; a byte
     * of 0x80 or more is negative in Java, and the %c conversion rejects it with an
     * IllegalFormatCodePointException.
     */
    public static String convertStringValue (byte[] data, int pos, int len)
    {
        byte temp[] = new byte[len];

        for(int i = pos; i < (pos + len); i++)
            temp[i - pos] = data[i];

        StringBuilder text = new StringBuilder(len);
        for (int i=0; i<len; i++)
        {
            text.append(String.format(Locale.ENGLISH, "%c", temp[i]));
        }
        return text.toString();
    }

    /**
     * Produces eight ASCII '0'/'1' bytes, most significant bit first: each pass tests the low bit
     * and fills from index 7 downward, e.g. 0x05 gives "00000101".
     */
    public static byte[] convertBitToByte(byte data)
    {
        byte _result[] = new byte[8];
        byte ch;

        for (int i=8; i>0; i--)
        {
            if ((data & 0x01) == 1)
                ch = '1';
            else
                ch = '0';

            _result[i-1] = ch;
            // The shift sign-extends a negative byte, but only the higher positions fill with
            // copies of the sign bit, and those original bits were read in earlier passes, so
            // every bit is emitted correctly.
            data >>= 1;
        }

        return _result;
    }

    public static String getConfigChargingVoltage(byte data)
    {
        //[6]충전전압 0:14.6V, 1:14.0V
        if (GetBit(data, 6) == 0)
        {
            return "14.6V";
        }
        else
        {
            return "14.0V";
        }
    }

    public static int getConfigBLEAction(byte data)
    {
        //[5]BLE동작 0:OFF, 1:ON
        return (GetBit(data, 5) == 0 ? 0 : 1);
    }

    public static int getConfigLEDAction(byte data)
    {
        //[4]LED동작 0:OFF, 1:ON
        return (GetBit(data, 4) == 0 ? 0 : 1);
    }

    public static String getConfigChargingState(byte data)
    {
        //			[3:0]충전상태 0000:사용안함, 0001:충전중, 0010:완전충전, 0011:방전중, 0100:전압낮음, 0111:고온경고, 0101:동작정지, 1111:설정없음
        int b3 = GetBit(data, 3);
        int b2 = GetBit(data, 2);
        int b1 = GetBit(data, 1);
        int b0 = GetBit(data, 0);

        String _status = "";
        if  (b3==0  && b2==0  && b1==0  &&  b0==0)
        {
            _status = "사용안함";
        }
        else if   (b3==0  && b2==0  && b1==0  &&  b0==1)
        {
            _status = "충전중";
        }
        else if  (b3==0  && b2==0  && b1==1  &&  b0==0)
        {
            _status = "완전충전";
        }
        else if  (b3==0  && b2==0  && b1==1  &&  b0==1)
        {
            _status = "방전중";
        }
        else if  (b3==0  && b2==1  && b1==0  &&  b0==0)
        {
            _status = "전압낮음";
        }
        else if  (b3==0  && b2==1  && b1==1  &&  b0==1)
        {
            _status = "고온경고";
        }
        else if  (b3==0  && b2==1  && b1==0  &&  b0==1)
        {
            _status = "동작정지";
        }
        else if  (b3==1  && b2==1  && b1==1  &&  b0==1)
        {
            _status = "설정없음";
        }

        return _status;
    }

    public static String getConfigInterceptionVoltage(byte data)
    {
        //			[7]차단전압 0:11.8V, 1:12.3V
        if (GetBit(data, 7) == 0)
        {
            return "11.8V";
        }
        else
        {
            return "12.3V";
        }
    }

    public static String getConfigChargingCurrent(byte data)
    {
        //			[6:5]충전전류 00:10A, 01:15A, 10:20A, 11:25A
        int b6 = GetBit(data, 6);
        int b5 = GetBit(data, 5);

        if (b6 == 0  &&  b5 == 0)
        {
            return "10A";
        }
        else if (b6 == 0  &&  b5 == 1)
        {
            return "15A";
        }
        else if (b6 == 1  &&  b5 == 0)
        {
            return "20A";
        }
        else if (b6 == 1  &&  b5 == 1)
        {
            return "25A";
        }

        return "10A";
    }

    public static int getConfigBEEP(byte data)
    {
        //			[4]BEEP동작 0:OFF, 1:ON
        return (GetBit(data, 4) == 0 ? 0 : 1);
    }

    public static int getConfigBatteryAction(byte data)
    {
        //			[3]배터리동작 0:OFF, 1:ON
        return (GetBit(data, 3) == 0 ? 0 : 1);
    }

    public static int getConfigECharging(byte data)
    {
        //			[2]E-Charging 0:OFF, 1:ON
        return (GetBit(data, 2) == 0 ? 0 : 1);
    }

    public static int getConfigRCharging(byte data)
    {
        //			[1]R-Charging 0:OFF, 1:ON
        return (GetBit(data, 1) == 0 ? 0 : 1);
    }

    public static int getConfigACCSensing(byte data)
    {
        //			[0]ACC-Sensing 0:OFF, 1:ON
        return (GetBit(data, 0) == 0 ? 0 : 1);
    }

    /**
     * The byte is sign-extended to an int before the shift, but masking with 0x01 keeps only the
     * bit at pos, so the result is 0 or 1 for pos 0 to 7, e.g. GetBit((byte)0x80, 7) is 1.
     */
    public static int GetBit(byte data, int pos)
    {
        return (data>>pos)&0x01;
    }
}
