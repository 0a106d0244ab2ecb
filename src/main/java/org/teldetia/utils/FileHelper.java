/*
 * Reads a text file into a list of lines, or writes a list of lines to a file. Both methods use
 * the file.encoding system property as the charset, or UTF-8 when it is unset. Both print errors
 * instead of throwing them.
 */
package org.teldetia.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {
    public static List<String> loadStringFile(File file){
        List<String> data = new ArrayList<>();
        // A missing file gives an empty list. If reading fails partway, the lines already read are
        // kept and returned.
        if (file.exists()) {
            String encoding = System.getProperty("file.encoding") == null ? "UTF-8" : System.getProperty("file.encoding");
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding))) {
                String dataLine;
                while ((dataLine = bufferedReader.readLine()) != null) {
                    data.add(dataLine);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static void writeStringFile(List<String> strings, File file) {
        // Creates the missing parent folders first. A bare file name has a null parent, so nothing
        // is created then.
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        String encoding = System.getProperty("file.encoding") == null ? "UTF-8" : System.getProperty("file.encoding");
        // PrintWriter truncates an existing file. println ends each line with the platform line
        // separator.
        try (PrintWriter printWriter = new PrintWriter(file, encoding)){
            for(String s : strings){
                printWriter.println(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
