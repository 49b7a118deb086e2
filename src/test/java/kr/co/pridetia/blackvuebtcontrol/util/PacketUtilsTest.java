/*
 * Checks PacketUtils against hand-built byte arrays: the three command packets it builds, and how
 * dataReceived decodes config, model and info replies. dataReceived reports decoded fields only as
 * log lines tagged PacketUtils, so most tests feed it a reply and then search the captured
 * Robolectric log for an exact "label ==> value" line. The last two tests call the bit-field
 * helpers directly.
 */
package kr.co.pridetia.blackvuebtcontrol.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PacketUtilsTest
{
    private static List<String> logs()
    {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PacketUtils"))
            lines.add(item.msg);
        return lines;
    }

    private static void assertLogged(String line)
    {
        // Each decoded field is logged after the prefix "PacketUtils dataReceived ", so the whole
        // expected line must match; on failure the message lists every captured line.
        assertTrue(line + " not in " + logs(), logs().contains("PacketUtils dataReceived " + line));
    }

    @Test
    public void commandPacketsEndInTheirLRC()
    {
        // The last byte is the XOR of the four before it: 0x43 ^ 0x06 ^ 0x00 = 0x45, then 0x45 ^
        // 0x4F = 0x0A; likewise 0x45 ^ 0x52 = 0x17 and 0x45 ^ 0x51 = 0x14.
        assertArrayEquals(new byte[]{0x43, 0x06, 0x00, 0x4F, 0x0A}, PacketUtils.makeTestPacket());
        assertArrayEquals(new byte[]{0x43, 0x06, 0x00, 0x52, 0x17}, PacketUtils.makeModelPacket());
        assertArrayEquals(new byte[]{0x43, 0x06, 0x00, 0x51, 0x14}, PacketUtils.makeInfoPacket());
    }

    @Test
    public void configReplyDecodesBothBitFields()
    {
        // This reply lacks the 0x43 0x06 0x00 header and is decoded as two config bytes, 0x61 and
        // 0xA9, while dataReceived returns false.
        assertFalse(PacketUtils.dataReceived(new byte[]{0x61, (byte) 0xA9, 0x00}));

        assertLogged("Inf/config 1 ==> 01100001");
        assertLogged("Inf/config 2 ==> 10101001");
        assertLogged("충전전압 ==> 14.0V");
        assertLogged("BLE 동작 ==> 1");
        assertLogged("LED 동작 ==> 0");
        // The state comes from the low four bits of the first byte: 0x61 ends in 0001, which is
        // index 1 of the table in chargingStatePatterns.
        assertLogged("충전상태 ==> 충전중");
        assertLogged("차단전압 ==> 12.3V");
        // The current comes from bits six and five of the second byte: 0xA9 is 10101001, so those
        // bits are 01, which gives 15A.
        assertLogged("충전전류 ==> 15A");
        assertLogged("BEEP 동작 ==> 0");
        assertLogged("배터리동작 ==> 1");
        assertLogged("E-Charging ==> 0");
        assertLogged("R-Charging ==> 0");
        assertLogged("ACC-Sensing ==> 1");
    }

    @Test
    public void modelReplyDecodesFirmwareDateAndName()
    {
        // After the 0x52 header come big-endian pairs: 0x01 0x2C is 300, 0x07 0xEA is 2026 and
        // 0x00 0x0C is 12, and the remaining ASCII bytes form the name.
        assertTrue(PacketUtils.dataReceived(new byte[]{0x43, 0x06, 0x00, 0x52, 0x01, 0x2C, 0x07, (byte) 0xEA,
                0x00, 0x0C, 'B', '1', '2', '4', 'X', 'A'}));

        assertLogged("펌웨어버전 ==> 300");
        assertLogged("날짜 (년도) ==> 2026");
        assertLogged("날짜 (월) ==> 12");
        assertLogged("모델명 ==> B124XA");
    }

    @Test
    public void infoReplyDecodesLevelTimesAndReadings()
    {
        // After the 0x51 header: level 85, pairs 0x012C = 300 and 0x0087 = 135, single bytes for
        // temperature, voltage 126 (shown as 12.6V) and three voltages, then pairs 0x0100 = 256,
        // 0x0032 = 50 and 0x003C = 60.
        assertTrue(PacketUtils.dataReceived(new byte[]{0x43, 0x06, 0x00, 0x51, 85, 0x01, 0x2C, 0x00, (byte) 135,
                125, 126, 13, 12, 14, 0x01, 0x00, 0x00, 0x32, 0x00, 0x3C}));

        assertLogged("배터리 용량 ==> 85");
        assertLogged("방전가능시간 ==> 300");
        assertLogged("충전가능시간 ==> 135");
        // 135 minutes split as 135 / 60 = 2 hours and 135 % 60 = 15 minutes.
        assertLogged("시간:분 ==> 02:15");
        // The raw 125 is reduced by 100; the next test shows that 80 and 100 are logged unchanged.
        assertLogged("배터리 온도 ==> 25");
        assertLogged("배터리 전압 ==> 12.6V");
        assertLogged("입력 전압 ==> 13");
        assertLogged("출력전압 ==> 12");
        assertLogged("ACC전압 ==> 14");
        assertLogged("충전전류 ==> 256");
        assertLogged("방전전류 ==> 50");
        assertLogged("장착배터리용량 ==> 60");
    }

    @Test
    public void temperatureAtOrBelowTheOffsetIsShownRaw()
    {
        PacketUtils.dataReceived(new byte[]{0x43, 0x06, 0x00, 0x51, 0, 0, 0, 0, 0, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        PacketUtils.dataReceived(new byte[]{0x43, 0x06, 0x00, 0x51, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});

        assertLogged("배터리 온도 ==> 80");
        assertLogged("배터리 온도 ==> 100");
    }

    @Test
    public void shortOrTruncatedRepliesDecodeNothing()
    {
        assertFalse(PacketUtils.dataReceived(new byte[]{0x43, 0x06}));
        assertFalse(PacketUtils.dataReceived(new byte[0]));
        assertTrue(PacketUtils.dataReceived(new byte[]{0x43, 0x06, 0x00, 0x52, 0x01}));
        assertTrue(PacketUtils.dataReceived(new byte[]{0x43, 0x06, 0x00, 0x51, 0x01}));

        // The four calls leave only four log lines in all, so no field of the truncated replies
        // was logged.
        assertEquals(4, logs().size());
    }

    @Test
    public void chargingStatePatterns()
    {
        String[] states = {"사용안함", "충전중", "완전충전", "방전중", "전압낮음", "동작정지", "", "고온경고",
                "", "", "", "", "", "", "", "설정없음"};
        for (int bits = 0; bits < 16; bits++)
            assertEquals("bits " + bits, states[bits], PacketUtils.getConfigChargingState((byte) (0xF0 | bits)));
    }

    @Test
    public void chargingCurrentsFromBitsSixAndFive()
    {
        // Bits six and five pick the current whatever the other bits are: 00 is 10A, 01 is 15A, 10
        // is 20A and 11 is 25A.
        assertEquals("10A", PacketUtils.getConfigChargingCurrent((byte) 0x9F));
        assertEquals("15A", PacketUtils.getConfigChargingCurrent((byte) 0xBF));
        assertEquals("20A", PacketUtils.getConfigChargingCurrent((byte) 0xDF));
        assertEquals("25A", PacketUtils.getConfigChargingCurrent((byte) 0x60));
    }
}
