// Stand-in for the cloud-scan SDK (outside code): the server region.
package com.lorlebex.sdk.b;

public enum f {
    INTL
}
