package com.ai.ipu.basic.util;

/**
 * The maker's exception (com.ai.ipu basic library), written here from its callers:
 * IpuTsUtils.getRealDbName throws it with a message.
 */
public class IpuException extends Exception {
    /**
     * Checked, so getRealDbName callers must catch or declare it.
     */
    public IpuException(String message) {
        super(message);
    }
}
