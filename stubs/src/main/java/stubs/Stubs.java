// Starts both stand-ins, the SFTP server and the OneLink platform, until the process is stopped.
// Arguments: [sftpPort user password root oneLinkPort cardsFile]; the defaults match
// application.properties.
package stubs;

import java.nio.file.Path;

public class Stubs {

    public static void main(String[] args) throws Exception {
        String[] arg = {"2222", "bss", "bss", "/tmp/bss/sftp", "8090", "stubs/onelink-cards.csv"};
        System.arraycopy(args, 0, arg, 0, Math.min(args.length, arg.length));
        SftpServerStub.start(Integer.parseInt(arg[0]), arg[1], arg[2], Path.of(arg[3]));
        OneLinkStub.start(Integer.parseInt(arg[4]), Path.of(arg[5]));
        System.out.println("SFTP on port " + arg[0] + " over " + arg[3] + ", OneLink on port " + arg[4] + " from " + arg[5]);
        Thread.currentThread().join();
    }
}
