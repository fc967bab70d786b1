/*
 * Builds an HtComponent from a fixed-layout binary record by reading its fields strictly in
 * sequence, with discarded reads used to skip unused bytes. Text-like fields (name, number,
 * pouring side, angle code, pump flag) are BCD bytes decoded by getComponentName. A 7-byte
 * timestamp, a strength value in tenths, and a table of 120 big-endian 16-bit values follow, then
 * one block of rebound readings per test area. The public parse(File) opens the stream, delegates
 * to the private parse(DataInputStream), and turns any failure into a DataParseException.
 */
package com.fenvotia.parser.ht;

import com.fenvotia.parser.utils.ByteUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HtParser {

    /**
     * Maps the decoded angle code to degrees; parse accepts only codes 1 to 8, so code 3 gives 30
     * and index 0 is not selected.
     */
    private static int[] DECTANGLES = { 90, 60, 45, 30, 0, -30, -45, -60, -90 };

    /**
     * Any exception from opening or decoding, including a NumberFormatException from the angle
     * code, becomes a DataParseException; a failure while closing is only printed.
     */
    public HtComponent parse(File file) throws DataParseException {
        DataInputStream in = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            in = new DataInputStream(fileInputStream);
            return parse(in);
        } catch (Exception e) {
            throw new DataParseException("数据解析错误:" + e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every read advances the stream, so the order and sizes of reads below define the record
     * layout; removing a skip shifts every later field.
     */
    private HtComponent parse(DataInputStream in) throws DataParseException {
        HtComponent component = new HtComponent();
        HtComponentDetail componentDetail = new HtComponentDetail();
        component.setDetail(componentDetail);
        List<HtDetectionArea> areas = new ArrayList<HtDetectionArea>();
        byte[] b = new byte[2];
        try {
            // The first 2 bytes and the next 3 are read only to move past them.
            in.read(b);
            in.read(new byte[3]);
            b = new byte[6];
            // Six BCD bytes give a six-character name, trimmed before storing.
            in.read(b);
            String name = getComponentName(b);
            component.setName(name.trim());
            b = new byte[4];
            // 4, 2, 1 and 4 bytes are skipped before the 10-byte number field.
            in.read(b);
            b = new byte[2];
            in.read(b);
            b = new byte[1];
            in.read(b);
            b = new byte[4];
            in.read(b);
            b = new byte[10];
            in.read(b);
            String no = getComponentName(b);
            component.setNo(no.trim());
            b = new byte[7];
            in.read(b);
            // The year is a big-endian 16-bit value less the 1900 offset that Date expects. For
            // example, 0x07,0xE5 gives 2021, stored as 121. The month is stored as 1 to 12, and
            // Date counts it from 0.
            int year = (((b[0] << 8) + (b[1] & 0xff))) - 1900;
            int month = (b[2]) - 1;
            // Day and time parts are used as raw byte values with no offset.
            int day = (b[3]);
            int hour = (b[4]);
            int minute = (b[5]);
            int second = (b[6]);
            Date detectionDate = new Date(year, month, day, hour, minute, second);
            component.setDetectionDate(detectionDate);
            b = new byte[1];
            in.read(b);
            b = new byte[1];
            in.read(b);
            // Sets how many bytes each area's rebound block takes in the loop below.
            int reboundLength = b[0];
            b = new byte[1];
            in.read(b);
            String pourStr = getComponentName(b);
            // BCD digits 0, 1 and 2 select TOP, SIDE and BOTTOM; any other value leaves the
            // pouring side unset.
            if ("0".equalsIgnoreCase(pourStr)) {
                component.setPouringSide(HtComponent.PouringSide.TOP);
            } else if ("1".equalsIgnoreCase(pourStr)) {
                component.setPouringSide(HtComponent.PouringSide.SIDE);
            } else if ("2".equalsIgnoreCase(pourStr)) {
                component.setPouringSide(HtComponent.PouringSide.BOTTOM);
            }
            b = new byte[1];
            in.read(b);
            // Byte 0x03 decodes to "3" and gives 30 degrees; a letter code makes parseInt throw.
            Integer angleCode = Integer.parseInt(getComponentName(b));
            if (angleCode != null && angleCode > 0 && angleCode < DECTANGLES.length) {
                component.setDetectionAngle(DECTANGLES[angleCode]);
            }
            b = new byte[1];
            in.read(b);
            // True only when the decoded digit is 1.
            boolean isPump = "1".equals(getComponentName(b).trim());
            component.setIsPump(isPump);
            in.read(new byte[37]);
            byte[] testNumber = new byte[1];
            // Number of test areas read in the loop below.
            in.read(testNumber);
            in.read(new byte[6]);
            b = new byte[2];
            in.read(b);
            // The 16-bit value is in tenths, so a raw 325 gives 32.5.
            float strength = ByteUtil.bytesToShort(b, false) / 10f;
            component.setCalcStrength(strength);
            // The grade is set to 30 whatever the record holds.
            component.setStrengthGrade(30);
            byte[] signs = new byte[240];
            in.read(signs);
            List<Integer> signArr = new ArrayList<Integer>();
            for (int i = 0; i < 120; i++) {
                // 240 bytes give 120 unsigned big-endian values, e.g. 0x01,0x2C gives 300.
                signArr.add((((signs[2 * i] & 0xff) << 8) + (signs[2 * i + 1] & 0xff)));
            }
            for (int i = 0; i < testNumber[0]; i++) {
                HtDetectionArea area = new HtDetectionArea();
                b = new byte[reboundLength];
                in.read(b);
                // If the block is shorter than 16 bytes, the trailing slots are 0 and fail the
                // range check below.
                int[] vals = getReboundVals(b);
                List<Integer> tempList = new ArrayList<Integer>();
                area.setReboundVals(tempList);
                List<Float> signList = new ArrayList<Float>();
                for (int q = 0; q < 3; q++) {
                    // Area i takes entries 3i to 3i+2 in hundredths, so 300 becomes 3.0.
                    signList.add(signArr.get(i * 3 + q) / 100f);
                }
                area.setSrcCarbonizeLens(signList);
                boolean canAdd = true;
                int max = 0;
                // Values are kept while they lie in 20 to 86; max ends at the index of the first
                // bad value, or at the last index if all pass.
                for (int z = 0; z < vals.length; z++) {
                    max = z;
                    if (vals[z] > 86 || vals[z] < 20) {
                        canAdd = false;
                        break;
                    } else {
                        tempList.add(vals[z]);
                    }
                }
                // For readings 35, 40 … with a 0 at index 12, max is 12, so the area is kept with
                // all 16 raw values; a bad first value (max 0) drops the area.
                if (canAdd || (!canAdd && max != 0)) {
                    areas.add(area);
                    if (!canAdd && max != 0) {
                        tempList.clear();
                        for (int z = 0; z < vals.length; z++) {
                            tempList.add(vals[z]);
                        }
                        testNumber[0] = (byte) (testNumber[0] + 1);
                    }
                }
                // Any out-of-range reading ends the loop, so later areas are not read.
                if (!canAdd) {
                    break;
                }
            }
            componentDetail.setDetectionAreas(areas);
            return component;
        } catch (IOException e) {
            throw new DataParseException("数据解析错误:" + e.getMessage());
        }
    }

    /**
     * Each byte is copied as a signed int into a 16-slot array; a block longer than 16 bytes
     * throws ArrayIndexOutOfBoundsException.
     */
    public static int[] getReboundVals(byte[] bytes) {
        int[] resArr = new int[16];
        for (int i = 0; i < bytes.length; ++i) {
            resArr[i] = (bytes[i]);
        }
        return resArr;
    }

    /**
     * Decodes BCD-coded characters: 0-9 are digits, 10-35 letters A-Z,
     * 36-39 the symbols '+', '-', '#', '/'.
     */
    public static String getComponentName(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (byte b : bytes) {
            // The high nibble is the tens digit and the low nibble the ones, so 0x25 gives 25,
            // which becomes 'P'.
            int val = (short) ((b & 0xf0) >> 4) * 10 + (short) (b & 0xf);
            char c;
            if (val >= 10) {
                // '#' is the default, so value 38 keeps it through the switch.
                c = '#';
                if (val > 35) {
                    switch (val) {
                        case 36:
                            c = '+';
                            break;
                        case 37:
                            c = '-';
                            break;
                        case 38:
                            break;
                        case 39:
                            c = '/';
                            break;
                        default:
                            // Values above 39 become the NUL character.
                            c = '\0';
                            break;
                    }
                } else {
                    c = (char) (val - 10 + 'A');
                }
            } else {
                c = (char) (val + '0');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Parses one sample file from a fixed path and prints the result.
     */
    public static void main(String[] args) {
        try {
            HtComponent component = new HtParser().parse(new File("C:\\Users\\tester\\Desktop\\ht\\48053_000263_22503.ht"));
            System.out.println(component);
        } catch (DataParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits a byte into its high and low nibbles, e.g. 0x47 gives {4, 7}.
     */
    public static short[] byte2Bcd(byte b) {
        short[] res = new short[2];
        res[0] = (short) ((b & 0xf0) >> 4);
        res[1] = (short) (b & 0x0f);
        return res;
    }
}
