/*
 * Reads classpath resources into byte arrays and keeps one lazily made sound manager node of type
 * 6. readFile returns null when the resource is missing or a read fails. Otherwise it copies in
 * 256-byte chunks until read reports no more. strlen counts bytes up to the first zero, or the
 * whole array if there is none.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Platform {
    public static Node getSoundManager(){
        if(soundManager == null)
            soundManager = new Node(6);
        return soundManager;
    }

    public static byte[] readFile(String name){
        InputStream in = Platform.class.getResourceAsStream("/" + name);
        if(in == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte buffer[] = new byte[256];
        try
        {
            for(int n; (n = in.read(buffer)) > 0;)
                out.write(buffer, 0, n);
            in.close();
        }
        catch(IOException _ex)
        {
            return null;
        }
        return out.toByteArray();
    }

    public static int strlen(byte s[]){
        int i = 0;
        while(i < s.length && s[i] != 0)
            i++;
        return i;
    }

    private static Node soundManager;
}
