// Stand-in for libaums (com.github.mjdev.libaums): only the members the project calls.
package com.github.mjdev.libaums.fs;

import java.io.IOException;
import java.io.OutputStream;

public class UsbFileOutputStream extends OutputStream {
    public UsbFileOutputStream(UsbFile file) {
    }

    @Override
    public void write(int b) throws IOException {
        throw new IOException("no USB mass storage in the stand-in");
    }
}
