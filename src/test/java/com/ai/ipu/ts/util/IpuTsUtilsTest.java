/*
 * Tests pin down how IpuTsUtils turns text into typed values, builds tablet parameter maps from
 * delimited rows, and normalizes database names under a root prefix. Each test calls the static
 * methods directly and shares no state with the others. Bad input is expected to throw:
 * IllegalArgumentException for a row whose time cannot be read, and IpuException for an unusable
 * name.
 */
package com.ai.ipu.ts.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.ipu.basic.util.IpuException;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.iotdb.tsfile.file.metadata.enums.CompressionType;
import org.apache.iotdb.tsfile.file.metadata.enums.TSDataType;
import org.apache.iotdb.tsfile.file.metadata.enums.TSEncoding;
import org.junit.Test;

public class IpuTsUtilsTest {

    @Test
    public void transStrToObjectByTypeName() throws Exception {
        assertEquals(Boolean.TRUE, IpuTsUtils.transStrToObject("true", "Boolean"));
        // The lowercase "integer" still maps to Integer, and the boxed int makes assertEquals also
        // check that the result is not a Long.
        assertEquals(12, IpuTsUtils.transStrToObject("12", "integer"));
        assertEquals(12L, IpuTsUtils.transStrToObject("12", "Long"));
        assertEquals(1.5f, IpuTsUtils.transStrToObject("1.5", "Float"));
        assertEquals(1.5d, IpuTsUtils.transStrToObject("1.5", "Double"));
        // The expected Date is built with the same pattern in the default time zone, so the test
        // holds in any zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-11 10:00:00"),
                IpuTsUtils.transStrToObject("2026-12-11 10:00:00", "Date"));
        // A date without a time part gives null rather than throwing.
        assertNull(IpuTsUtils.transStrToObject("2026-12-11", "Date"));
        // A type name with no mapping returns the text unchanged.
        assertEquals("abc", IpuTsUtils.transStrToObject("abc", "Text"));
    }

    @Test
    public void transStrToObjectByDataType() {
        assertEquals(Boolean.FALSE, IpuTsUtils.transStrToObject("false", TSDataType.BOOLEAN));
        assertEquals(7, IpuTsUtils.transStrToObject("7", TSDataType.INT32));
        assertEquals(7L, IpuTsUtils.transStrToObject("7", TSDataType.INT64));
        assertEquals(2.5f, IpuTsUtils.transStrToObject("2.5", TSDataType.FLOAT));
        assertEquals(2.5d, IpuTsUtils.transStrToObject("2.5", TSDataType.DOUBLE));
        assertEquals("7", IpuTsUtils.transStrToObject("7", TSDataType.TEXT));
    }

    @Test
    public void tabletParamsFromTextWithTimeSeries() throws Exception {
        // The first column, typed date, becomes the time list, and the other columns become
        // measurements. Times may be formatted text or a bare millisecond number, as the two rows
        // show.
        Map<String, Object> params = IpuTsUtils.transToTabletParams("sg1.d1", "time,temperature,status",
                "date,float,boolean", "gorilla,rle", "snappy,snappy",
                new String[] {"2026-12-11 10:00:00,21.5,true", "1765447260000,22.0,false"}, null);
        long first = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-11 10:00:00").getTime();
        assertEquals(Arrays.asList(first, 1765447260000L), params.get("time"));
        // Values are kept row by row, without the time column, and converted by each column's
        // declared type.
        assertEquals(Arrays.asList(Arrays.asList(21.5f, true), Arrays.asList(22.0f, false)), params.get("value"));
        assertEquals(Arrays.asList("root.sg1.d1.temperature", "root.sg1.d1.status"), params.get("measurementId"));
        assertEquals(Arrays.asList(TSDataType.FLOAT, TSDataType.BOOLEAN), params.get("type"));
        assertEquals(Arrays.asList(TSEncoding.GORILLA, TSEncoding.RLE), params.get("encoding"));
        assertEquals(Arrays.asList(CompressionType.SNAPPY, CompressionType.SNAPPY), params.get("compressor"));

        try {
            // A time matching neither accepted form makes the whole call fail instead of dropping
            // that row.
            IpuTsUtils.transToTabletParams("sg1.d1", "time,temperature", "date,float", null, null,
                    new String[] {"10:00,21.5", "1765447260000,22.0"}, null);
            fail("a row without its time was kept");
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void tabletParamsFromListsWithTimeInLastColumnOrNone() {
        List<String> series = Arrays.asList("s1", "root.sg1.d1.s2");
        long before = System.currentTimeMillis();
        // Null types with the "Long" default convert every value to Long. An already rooted series
        // name is kept as given, and a bare one gets the root and device prefix.
        Map<String, Object> params = IpuTsUtils.transToTabletParams("sg1.d1", series, null,
                Arrays.asList(TSEncoding.PLAIN), Arrays.asList(CompressionType.GZIP, CompressionType.GZIP, CompressionType.GZIP),
                new String[] {"1,2,1765447260000", "3,4"}, "Long");
        List<?> times = (List<?>) params.get("time");
        assertEquals(1765447260000L, times.get(0));
        // A row with no third column gets the current time, checked against a bound taken just
        // before the call.
        assertTrue((Long) times.get(1) >= before);
        assertEquals(Arrays.asList(Arrays.asList(1L, 2L), Arrays.asList(3L, 4L)), params.get("value"));
        assertEquals(Arrays.asList("root.sg1.d1.s1", "root.sg1.d1.s2"), params.get("measurementId"));
        // With types null, the map has no type, encoding or compressor entries, even though
        // encoding and compressor lists were passed.
        assertFalse(params.containsKey("type"));
        assertFalse(params.containsKey("encoding"));
        assertFalse(params.containsKey("compressor"));

        try {
            IpuTsUtils.transToTabletParams("sg1.d1", series, null, null, null,
                    new String[] {"1,2,2026-12-11 10:00", "3,4,1765447260000"}, "Long");
            fail("a row without its time was kept");
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void realDbNameAddsRootOnce() throws Exception {
        assertEquals("root.sg1", IpuTsUtils.getRealDbName(" sg1 "));
        assertEquals("root.sg1", IpuTsUtils.getRealDbName("root.sg1"));
    }

    @Test
    public void realDbNameRefusesBlankOrRootOnly() throws Exception {
        // Null, blank, bare root, root with a trailing dot in any case, and root in the middle of
        // a name must all fail with the same exact message.
        for (String name : new String[] {null, " ", "root", "ROOT.", "sg1.root.d1"}) {
            try {
                IpuTsUtils.getRealDbName(name);
                fail("accepted " + name);
            } catch (IpuException e) {
                assertEquals("数据库名为空！", e.getMessage());
            }
        }
    }
}
