/*
 * Checks the hand-built JSON text of the web-service DTOs: the output of DtoJsonConvert.main, a
 * WsFileTransRequest with every field set except hostId and crcCode, and the success and error
 * responses.
 */
package com.XXX.data_ws.dto;

import static org.junit.Assert.assertEquals;

import com.XXX.base.constant.DetectionMethod;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class DtoJsonConvertTest {

    @Test
    public void writesJsonText() {
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Stdout is swapped for a buffer and restored in finally, so a failing main cannot leave
        // later output going into the buffer.
        System.setOut(new PrintStream(b));
        try {
            DtoJsonConvert.main(null);
        } finally {
            System.setOut(out);
        }
        assertEquals("{\"a\":\"b\",\"c\":\"d\"}", b.toString().trim());

        WsFileTransRequest r = new WsFileTransRequest();
        r.setFilename("a\"\\.zit");
        r.setDetectionMethod(DetectionMethod.LOW_STRAIN);
        r.setSize(10);
        r.setFrameNum(2);
        r.setFrameSize(5);
        r.setFrameIndex(1);
        r.setHostType(HostType.APP);
        r.setDataType(WsFileTransRequest.DataType.TESTDATA);
        // The quote and backslash in the file name must be escaped. An unset hostId prints as a
        // bare null, while crcCode prints as the quoted string "null".
        assertEquals("{\"filename\":\"a\\\"\\\\.zit\",\"detectionMethod\":\"LOW_STRAIN\",\"size\":10,"
                + "\"frameNum\":2,\"frameSize\":5,\"frameIndex\":1,\"hostType\":\"APP\",\"hostId\":null,"
                + "\"crcCode\":\"null\",\"dataType\":\"TESTDATA\"}", r.toString());
        assertEquals("{\"suc\":true,\"id\":7}", new WsFileTransResponse.Suc(7).toString());
        assertEquals("{\"suc\":false,\"code\":\"CRC_ERROR\",\"msg\":\"bad\"}",
                new WsFileTransResponse.Error(WsResponseCode.CRC_ERROR, "bad").toString());
        assertEquals("}", new DtoJsonConvert().toString());
    }
}
