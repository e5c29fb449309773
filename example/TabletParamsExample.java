import com.ai.ipu.ts.util.IpuTsUtils;

import java.util.Arrays;

/**
 * Prints the tablet parameters for the rows given.
 * Arguments: deviceId timeseries types row [row ...]
 */
public class TabletParamsExample {
    public static void main(String[] args) {
        // Needs at least three arguments; with exactly three, no rows are passed.
        String[] rows = Arrays.copyOfRange(args, 3, args.length);
        System.out.println(IpuTsUtils.transToTabletParams(args[0], args[1], args[2], null, null, rows, "String"));
    }
}
