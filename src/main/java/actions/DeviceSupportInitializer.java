/*
 * Supplies a new DeviceSupport when the change-PIN screen's lazy value is first read.
 */
package actions;

import device.DeviceSupport;
import kotlin.jvm.functions.Function0;

/**
 * Lazy device support of the change-PIN screen.
 */
public final class DeviceSupportInitializer implements Function0<DeviceSupport> {
    /**
     * One shared, stateless instance.
     */
    public static final DeviceSupportInitializer INSTANCE = new DeviceSupportInitializer();

    @Override
    public DeviceSupport invoke() {
        return new DeviceSupport();
    }
}
