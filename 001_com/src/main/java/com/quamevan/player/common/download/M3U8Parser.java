/*
 * Reads an M3U8 playlist, collecting its media lines and the URI of an EXT-X-KEY line, then writes
 * a copy where the key URI and media lines point at local files. Parser stores the key URI in
 * mExtXKey and returns media lines in file order; Replace consumes arLocalFiles in that same
 * order, so its list must line up with what Parser returned. Replace also needs mExtXKeyLocalUrl
 * set, non-null, before it runs.
 */
package com.quamevan.player.common.download;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class M3U8Parser extends BaseParser {

    /**
     * Every non-empty line not starting with '#' is taken as a media URL; comment lines are
     * skipped except the key line. A missing file yields an empty list.
     */
    @Override
    public ArrayList<String> Parser(String strFilePath) {
        ArrayList<String> arUrls = new ArrayList<String>();

        File fReader = new File(strFilePath);
        if (fReader.exists()) {
            try {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(fReader), "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                String strLine = "";
                while ((strLine = br.readLine()) != null) {
                    if (strLine.length() > 0) {
                        // For a line such as #EXT-X-KEY:METHOD=AES-128,URI="k.key" the text
                        // between the quotes, k.key, is stored; with several key lines the last
                        // one wins.
                        if (strLine.indexOf("#EXT-X-KEY:") >= 0) {
                            try {
                                String strUriFound = "URI=\"";
                                int nUriStartPos = strLine.indexOf(strUriFound);
                                if (nUriStartPos >= 0) {
                                    int nUriEndPos = strLine.indexOf("\"", nUriStartPos + strUriFound.length());
                                    if (nUriEndPos > nUriStartPos) {
                                        mExtXKey = strLine.substring(nUriStartPos + strUriFound.length(), nUriEndPos);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (strLine.charAt(0) != '#') {
                            arUrls.add(strLine);
                        }
                    }
                }
                br.close();
                isr.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i("M3U8Parser", "parse failed!");
        }

        return arUrls;
    }

    /**
     * Writes strDesPath from strSrcPath, returning true once the whole file is written, false on
     * an error or a missing source.
     */
    @Override
    public boolean Replace(String strSrcPath, String strDesPath, ArrayList<String> arLocalFiles) {
        boolean bRet = false;

        File fReader = new File(strSrcPath);
        if (fReader.exists()) {
            try {
                File fWriter = new File(strDesPath);
                OutputStreamWriter isw = new OutputStreamWriter(new FileOutputStream(fWriter), "UTF-8");
                InputStreamReader isr = new InputStreamReader(new FileInputStream(fReader), "UTF-8");

                BufferedReader br = new BufferedReader(isr);
                String strLine = "";
                int nIndex = 0;
                while ((strLine = br.readLine()) != null) {
                    // The key URI is swapped only when mExtXKeyLocalUrl is non-empty; otherwise
                    // the key line starts with '#' and is copied unchanged below.
                    if (strLine.length() > 0 && strLine.indexOf("#EXT-X-KEY:") >= 0 && mExtXKeyLocalUrl.length() > 0) {
                        try {
                            String strUriFound = "URI=\"";
                            int nUriStartPos = strLine.indexOf(strUriFound);
                            if (nUriStartPos >= 0) {
                                int nUriEndPos = strLine.indexOf("\"", nUriStartPos + strUriFound.length());
                                // If a key line has no quoted URI, nothing is written for it, so
                                // the line is dropped from the output.
                                if (nUriEndPos > nUriStartPos) {
                                    String strKeyUrl = "";
                                    strKeyUrl = strLine.substring(nUriStartPos + strUriFound.length(), nUriEndPos);
                                    // String.replace swaps every occurrence of the old URI text in
                                    // the line, not only the one inside URI="...".
                                    strLine = strLine.replace(strKeyUrl, mExtXKeyLocalUrl);

                                    isw.write(strLine);
                                    isw.write('\n');
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Empty lines and other tag lines are copied as they are.
                        if (strLine.length() == 0 || strLine.charAt(0) == '#') {
                            isw.write(strLine);
                            isw.write('\n');
                        } else {
                            // The Nth media line becomes the bare file name of the Nth local file;
                            // media lines past the end of arLocalFiles are dropped while nIndex
                            // still advances.
                            if (nIndex >= 0 && nIndex < arLocalFiles.size()) {
                                isw.write(new File(arLocalFiles.get(nIndex)).getName());
                                isw.write('\n');
                            }
                            nIndex++;
                        }
                    }
                }
                br.close();
                isw.flush();
                isw.close();
                bRet = true;
            } catch (Exception e) {
                e.printStackTrace();
                bRet = false;
            }
        }

        return bRet;
    }
}
