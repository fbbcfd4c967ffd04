/*
 * Appends a fixed test line to a text file named after a film and shows numbered toasts as
 * progress markers. doTest creates the file if needed and then hands the path to writeFileContent.
 * That method reads the whole existing text, adds the new line and rewrites the file.
 */
package com.quamevan.player.common.utils;

import com.quamevan.player.common.ToastUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class TestUtil {

    public static void doTest(String path, String filmName){
        ToastUtils.show("---------1");
        String strTest = "ali baba";
        // The path is joined by plain concatenation, so path must end with a separator: "/sdcard/"
        // and "Film" give "/sdcard/Film.txt".
        File file = new File(path + filmName + ".txt");
        try {
            // The file must exist before writeFileContent opens it for reading, or FileInputStream
            // fails.
            if (!file.exists())
                file.createNewFile();
            writeFileContent(path + filmName + ".txt", strTest);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("all")
    public static boolean writeFileContent(String filepath, String newstr) throws IOException {
        Boolean bool = false;
        // The new text ends with "\r\n", while old lines are rejoined with the system line
        // separator.
        String filein = newstr + "\r\n";
        String temp = "";

        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        FileOutputStream fos = null;
        PrintWriter pw = null;
        try {
            File file = new File(filepath);
            // 将文件读入输入流
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            StringBuffer buffer = new StringBuffer();

            // 文件原有内容
            for (int i = 0; (temp = br.readLine()) != null; i++) {
                buffer.append(temp);
                // 行与行之间的分隔符 相当于“\n”
                buffer = buffer.append(System.getProperty("line.separator"));
            }
            buffer.append(filein);

            // Opening the output stream truncates the file, which is why the old content is read
            // into the buffer first.
            fos = new FileOutputStream(file);
            pw = new PrintWriter(fos);
            pw.write(buffer.toString().toCharArray());
            pw.flush();
            bool = true;
            ToastUtils.show("---------2");
        } catch (Exception e) {
            // A read or write failure shows the "4" toast and returns false; only a failure while
            // closing a stream propagates as IOException.
            ToastUtils.show("---------4");
            e.printStackTrace();
        } finally {
            if (pw != null){
                pw.close();
            }
            if (fos != null){
                fos.close();
            }
            if (br != null){
                br.close();
            }
            if (isr != null){
                isr.close();
            }
            if (fis != null){
                fis.close();
            }
        }
        ToastUtils.show("---------3");
        return bool;
    }
}
