// Stand-in for the USB-serial driver the code names only in obfuscated form (a.a.a.a.a.a_2, baud
// rates in a_3); no registry serves it under this name. A device-side stand-in: USB host support
// is what the system reports, but no serial adapter is ever found, so the port never opens.
package a.a.a.a.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;

public class a_2 {

    /** Baud rates. */
    public enum a_3 {
        B9600
    }

    private final Context context;

    public a_2(UsbManager manager, Context context, String permissionAction) {
        this.context = context;
    }

    /** Whether the system supports USB host mode. */
    public boolean d() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    /** Whether a serial adapter is connected and opened. */
    public boolean c() {
        return false;
    }

    /** Looks for a serial adapter; true when one was found. */
    public boolean a() {
        return false;
    }

    /** Opens the adapter at the baud rate, with a timeout in ms; true when it is ready. */
    public boolean a(a_3 baudRate, int timeoutMs) {
        return false;
    }

    /** Whether permission to use the adapter was granted. */
    public boolean e() {
        return false;
    }

    /** Whether the adapter's chip is a supported one. */
    public boolean f() {
        return false;
    }

    /** Reads into the buffer; the number of bytes read. */
    public int a(byte[] buffer) {
        return 0;
    }

    /** Writes length bytes; the number written. */
    public int a(byte[] buffer, int length) {
        return 0;
    }
}
