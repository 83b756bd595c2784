/*
 * Wraps one JSch SFTP connection to a fixed host. login() fills the session and sftp fields with a
 * password session and an SFTP channel opened on it, upload() writes through that channel, and
 * logout() closes both. Calls must run as login, then any uploads, then logout; upload needs a
 * successful login first.
 */
package com.ai.bss.business.adapter.daemon.utils;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SftpUtil {
    private static final Logger log = LoggerFactory.getLogger(SftpUtil.class);

    private String ip;
    private int port;
    private String user;
    private String password;

    private Session session;
    private ChannelSftp sftp;

    public SftpUtil(String ip, int port, String user, String password) {
        this.ip = ip;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public void login() {
        try {
            session = new JSch().getSession(user, ip, port);
            session.setPassword(password);
            // 不保存known_hosts，接受服务器的host key
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect();
            sftp = (ChannelSftp) session.openChannel("sftp");
            sftp.connect();
            log.info("sftp login: {}:{}", ip, port);
        } catch (JSchException ex) {
            // Closes whatever part was already opened, so a failure after session.connect() does
            // not leave the session open; the cause is rethrown as an unchecked
            // IllegalStateException.
            logout();
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * Each null check covers a login that failed, or never ran, before that field was assigned.
     */
    public void logout() {
        if (sftp != null) {
            sftp.disconnect();
        }
        if (session != null) {
            session.disconnect();
        }
    }

    /**
     * Stores the stream as remoteFilePath/direction/fileName, making the folders that are missing,
     * and closes the stream.
     */
    public void upload(String fileName, InputStream input, String remoteFilePath, String direction) throws SftpException, IOException {
        // An absolute path is built from the root and a relative one from the login folder. For
        // example, "card/online" with direction "x" gives ./card, ./card/online and
        // ./card/online/x; each is made when stat fails, and the file goes into the last one.
        String dir = remoteFilePath.startsWith("/") ? "" : ".";
        for (String folder : (remoteFilePath + "/" + direction).split("/")) {
            if (folder.isEmpty()) {
                continue;
            }
            dir += "/" + folder;
            try {
                sftp.stat(dir);
            } catch (SftpException ex) {
                sftp.mkdir(dir);
            }
        }
        try (InputStream in = input) {
            sftp.put(in, dir + "/" + fileName);
        }
    }
}
