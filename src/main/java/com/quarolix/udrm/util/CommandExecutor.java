/*
 * Runs an external command with the given working directory and collects everything it prints,
 * error output included, into one string that execute returns once the output stream ends.
 */
package com.quarolix.udrm.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a command in a folder and returns what it printed.
 */
public class CommandExecutor {

    /**
     * @throws IOException when the command can't run or its output can't be read.
     */
    public String execute(String[] args, String dir) throws IOException {
        // Merging the error stream into the standard stream leaves one pipe to drain, so the
        // process can't block on a full, unread error pipe; a bad directory or program makes start
        // throw IOException.
        Process process = new ProcessBuilder(args).directory(new File(dir))
                .redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        // The collected bytes become text in the platform's default charset.
        return out.toString();
    }
}
