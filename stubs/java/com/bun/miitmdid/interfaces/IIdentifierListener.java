// Stand-in for the MSA OAID SDK (com.bun.miitmdid, not served), with only the members DeviceIdHelper calls; ids are not supported here.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
