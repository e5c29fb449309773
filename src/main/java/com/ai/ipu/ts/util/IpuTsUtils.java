/*
 * Turns comma-separated text rows into the parameter map a tablet-style write expects: per-row
 * timestamps, typed value lists, full measurement paths, and optional type, encoding and
 * compressor lists. The string overload of transToTabletParams parses the comma lists into enum
 * lists and hands off to the list overload. That overload walks each row, picks out the timestamp,
 * converts the remaining fields with transStrToObject, and builds measurement paths through
 * getRealDbName.
 */
package com.ai.ipu.ts.util;

import com.ai.ipu.basic.util.IpuException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.iotdb.tsfile.file.metadata.enums.CompressionType;
import org.apache.iotdb.tsfile.file.metadata.enums.TSDataType;
import org.apache.iotdb.tsfile.file.metadata.enums.TSEncoding;
import org.jsoup.helper.StringUtil;

public class IpuTsUtils {
    /**
     * Type names match case-insensitively, and any name not listed returns the text unchanged. Bad
     * numeric text throws NumberFormatException, while a bad Date only prints the trace and yields
     * null.
     */
    public static Object transStrToObject(String text, String objectType) {
        Object result = null;
        if ("Boolean".equalsIgnoreCase(objectType)) {
            result = Boolean.valueOf(text);
        } else if ("Integer".equalsIgnoreCase(objectType)) {
            result = Integer.valueOf(text);
        } else if ("Long".equalsIgnoreCase(objectType)) {
            result = Long.valueOf(text);
        } else if ("Float".equalsIgnoreCase(objectType)) {
            result = Float.valueOf(text);
        } else if ("Double".equalsIgnoreCase(objectType)) {
            result = Double.valueOf(text);
        } else if ("Date".equalsIgnoreCase(objectType)) {
            try {
                // Parsed in the JVM default time zone; each call builds its own formatter, so no
                // SimpleDateFormat instance is shared between calls.
                result = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(text);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            result = text;
        }

        return result;
    }

    /**
     * Same mapping keyed by the tsfile data type; any other type, including null, leaves the value
     * as its string.
     */
    public static Object transStrToObject(String text, TSDataType objectType) {
        Object result = null;
        if (TSDataType.BOOLEAN.equals(objectType)) {
            result = Boolean.valueOf(text);
        } else if (TSDataType.INT32.equals(objectType)) {
            result = Integer.valueOf(text);
        } else if (TSDataType.INT64.equals(objectType)) {
            result = Long.valueOf(text);
        } else if (TSDataType.FLOAT.equals(objectType)) {
            result = Float.valueOf(text);
        } else if (TSDataType.DOUBLE.equals(objectType)) {
            result = Double.valueOf(text);
        } else {
            result = text;
        }

        return result;
    }

    /**
     * A blank types, encodings or compressors argument stays null, so the list overload falls back
     * to defaultType and leaves those keys out of the map. Enum names are upper-cased, so "int32"
     * becomes INT32; an unknown name makes valueOf throw IllegalArgumentException.
     */
    public static Map<String, Object> transToTabletParams(String deviceId, String timeseries, String types, String encodings, String compressors, String[] values, String defaultType) {
        List<TSDataType> typeList = null;
        List<TSEncoding> encodingList = null;
        List<CompressionType> compressorList = null;
        List<String> timeserieList = Arrays.asList(timeseries.split(","));
        if (!StringUtil.isBlank(types)) {
            List<String> strTypes = Arrays.asList(types.split(","));
            typeList = new ArrayList<>();

            for(int idx = 0; idx < strTypes.size(); ++idx) {
                // A "date" entry is dropped so the type list lines up with the non-time columns
                // that are actually converted.
                if (!strTypes.get(idx).equalsIgnoreCase("date")) {
                    typeList.add(TSDataType.valueOf(strTypes.get(idx).toUpperCase()));
                }
            }
        }

        if (!StringUtil.isBlank(encodings)) {
            List<String> strEncodings = Arrays.asList(encodings.split(","));
            encodingList = new ArrayList<>();

            for(int idx = 0; idx < strEncodings.size(); ++idx) {
                encodingList.add(TSEncoding.valueOf(strEncodings.get(idx).toUpperCase()));
            }
        }

        if (!StringUtil.isBlank(compressors)) {
            List<String> strCompressors = Arrays.asList(compressors.split(","));
            compressorList = new ArrayList<>();

            for(int idx = 0; idx < strCompressors.size(); ++idx) {
                compressorList.add(CompressionType.valueOf(strCompressors.get(idx).toUpperCase()));
            }
        }

        return transToTabletParams(deviceId, timeserieList, typeList, encodingList, compressorList, values, defaultType);
    }

    public static Map<String, Object> transToTabletParams(String deviceId, List<String> timeseries, List<TSDataType> types, List<TSEncoding> encodings, List<CompressionType> compressors, String[] values, String defaultType) {
        boolean containsTime = false;
        int idxTime = 0;
        // Matched case-sensitively here, though the measurement loop below skips "time" in any
        // letter case.
        if (timeseries.contains("time")) {
            idxTime = timeseries.indexOf("time");
            containsTime = true;
        }

        List<Long> times = new ArrayList<>();
        List<List<Object>> valueses = new ArrayList<>();

        for(int j = 0; j < values.length; ++j) {
            String[] params = values[j].split(",");
            // Timestamp text containing a colon is read as "yyyy-MM-dd HH:mm:ss"; otherwise it is
            // read as epoch milliseconds. A date parse failure surfaces as
            // IllegalArgumentException.
            if (containsTime && timeseries.size() == params.length) {
                if (params[idxTime].contains(":")) {
                    try {
                        times.add((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(params[idxTime]).getTime());
                    } catch (ParseException e) {
                        throw new IllegalArgumentException(e);
                    }
                } else {
                    times.add(Long.valueOf(params[idxTime]));
                }
            } else if (!containsTime && timeseries.size() == params.length - 1) {
                // without a "time" series, an extra last column carries the timestamp
                idxTime = params.length - 1;
                if (params[idxTime].contains(":")) {
                    try {
                        times.add((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(params[idxTime]).getTime());
                    } catch (ParseException e) {
                        throw new IllegalArgumentException(e);
                    }
                } else {
                    times.add(Long.valueOf(params[idxTime]));
                }
            } else {
                // Rows whose field count fits neither layout get the current time.
                times.add((new Date()).getTime());
            }

            List<Object> value = new ArrayList<>();
            int k = 0;

            // Fields are read by series index, so each row needs at least as many fields as there
            // are series. k advances only for converted columns, so types must list the non-time
            // columns in order. Example: series [time, s1, s2], types [INT32, INT64] and row
            // "1000,5,7" give time 1000 and values [5, 7L].
            for(int i = 0; i < timeseries.size(); ++i) {
                if (!containsTime || i != idxTime) {
                    if (types != null) {
                        value.add(transStrToObject(params[i], types.get(k++)));
                    } else {
                        value.add(transStrToObject(params[i], defaultType));
                    }
                }
            }

            valueses.add(value);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("value", valueses);
        params.put("time", times);
        List<String> measurements = new ArrayList<>();

        for(int k = 0; k < timeseries.size(); ++k) {
            if (!"time".equalsIgnoreCase(timeseries.get(k))) {
                try {
                    // Example: deviceId "d1" resolves to "root.d1", so "s1" becomes "root.d1.s1",
                    // while "root.d1.s1" is kept as is. If the device name is rejected, the error
                    // is printed and that series gets no measurement.
                    if (timeseries.get(k).contains(getRealDbName(deviceId))) {
                        measurements.add(timeseries.get(k));
                    } else {
                        measurements.add(getRealDbName(deviceId) + "." + timeseries.get(k));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        params.put("measurementId", measurements);
        // Types, encodings and compressors are passed on only when their count equals the
        // measurement count; otherwise the key is absent.
        if (types != null && types.size() == measurements.size()) {
            params.put("type", types);
        }

        if (encodings != null && encodings.size() == measurements.size()) {
            params.put("encoding", encodings);
        }

        if (compressors != null && compressors.size() == measurements.size()) {
            params.put("compressor", compressors);
        }

        return params;
    }

    /**
     * A name is accepted only if it is not blank, not "root" or "root.", and "root." does not
     * appear after its start (checked lower-case). For example, "d1" gives "root.d1", "root.d1"
     * stays as is, and "a.root.d1" throws IpuException. The check for an existing prefix is
     * case-sensitive, and the appended name is trimmed.
     */
    public static String getRealDbName(String dbName) throws Exception {
        StringBuffer realDbName = new StringBuffer();
        if (!StringUtil.isBlank(dbName) && !"root".equalsIgnoreCase(dbName.trim()) && !"root.".equalsIgnoreCase(dbName.trim()) && dbName.trim().toLowerCase().indexOf("root.") <= 0) {
            if (!dbName.contains("root.")) {
                realDbName.append("root.");
            }

            realDbName.append(dbName.trim());
            return realDbName.toString();
        } else {
            throw new IpuException("数据库名为空！");
        }
    }
}
