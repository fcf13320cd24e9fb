// Stand-in for libaums (com.github.mjdev.libaums): only the members the project calls.
package com.github.mjdev.libaums.partition;

import com.github.mjdev.libaums.fs.FileSystem;

public interface Partition {
    FileSystem getFileSystem();
}
