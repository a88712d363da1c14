// Stand-in for the MSA device-identifier SDK (a device service that is not served): only the members the project calls.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
