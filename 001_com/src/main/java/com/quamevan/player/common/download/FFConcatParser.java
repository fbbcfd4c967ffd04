package com.quamevan.player.common.download;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Reads and rewrites ffconcat lists ("ffconcat version 1.0", then one "file 'URL'" line per
 * segment, each maybe followed by "duration" and other directives).
 */
public class FFConcatParser extends BaseParser {
    private static final String FILE_DIRECTIVE = "file ";

    /**
     * The segment URLs of the file lines, in order, without their quotes.
     */
    @Override
    public ArrayList<String> Parser(String strFilePath) {
        ArrayList<String> arUrls = new ArrayList<String>();
        File fReader = new File(strFilePath);
        if (!fReader.exists()) {
            Log.i("FFConcatParser", "parse failed!");
            return arUrls;
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fReader), "UTF-8"));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                String strUrl = fileOf(strLine.trim());
                if (strUrl != null) {
                    arUrls.add(strUrl);
                }
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arUrls;
    }

    /**
     * Copies the list with each file line pointing, in order, at the name of the next local
     * segment; a file line with no local segment left is dropped, other lines are kept.
     */
    @Override
    public boolean Replace(String strSrcPath, String strDesPath, ArrayList<String> arLocalFiles) {
        File fReader = new File(strSrcPath);
        if (!fReader.exists()) {
            return false;
        }
        BufferedReader br = null;
        OutputStreamWriter isw = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(fReader), "UTF-8"));
            isw = new OutputStreamWriter(new FileOutputStream(strDesPath), "UTF-8");
            String strLine;
            int nIndex = 0;
            while ((strLine = br.readLine()) != null) {
                if (fileOf(strLine.trim()) == null) {
                    isw.write(strLine);
                    isw.write('\n');
                } else {
                    if (nIndex < arLocalFiles.size()) {
                        isw.write(FILE_DIRECTIVE + "'" + new File(arLocalFiles.get(nIndex)).getName() + "'");
                        isw.write('\n');
                    }
                    nIndex++;
                }
            }
            br.close();
            isw.flush();
            isw.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (br != null) br.close();
            } catch (Exception e) {
            }
            try {
                if (isw != null) isw.close();
            } catch (Exception e) {
            }
        }
    }

    /** The URL of a file line, or null for any other line. */
    private static String fileOf(String strLine) {
        if (!strLine.startsWith(FILE_DIRECTIVE)) {
            return null;
        }
        String strUrl = strLine.substring(FILE_DIRECTIVE.length()).trim();
        if (strUrl.length() >= 2 && (strUrl.startsWith("'") && strUrl.endsWith("'")
                || strUrl.startsWith("\"") && strUrl.endsWith("\""))) {
            strUrl = strUrl.substring(1, strUrl.length() - 1);
        }
        return strUrl.length() > 0 ? strUrl : null;
    }
}
