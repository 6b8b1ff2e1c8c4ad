/*
 * Appends log text to log.txt in a fixed folder on external storage, one line per string. Both
 * overloads follow the same steps: check that storage is mounted, create the folder and the file
 * if they are absent, open the file for append, write, then close in a finally block. Any
 * Exception, such as a missing write permission, is printed and swallowed, so the caller gets no
 * sign that logging failed.
 */
package com.lwkandroid.imagepicker.utils;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class FileUtils
{
    private final static String tag = "FileUtils";

    /**
     * 将log信息存储到文件（数组型）
     *
     * @param logInfos
     */
    public static void saveLog2File(ArrayList<String> logInfos)
    {

        try
        {
            // When storage is not mounted the call returns silently and the lines are dropped.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                // 无SD卡时不写入
            } else
            {
                // The trailing slash is harmless because new File(dir, fileName) joins the parts.
                String dir = Environment.getExternalStorageDirectory() + File.separator + "XCloudC/";
                File parentDir = new File(dir);
                if (!parentDir.exists())
                {

                    // The result of mkdirs is not checked; if the folder cannot be made,
                    // createNewFile throws and the catch drops the log.
                    parentDir.mkdirs();
                }
                // Append the log lines to log.txt on the SD card
                String fileName = "log" + ".txt";
                File file = new File(dir, fileName);
                if (!file.exists())
                {
                    file.createNewFile();
                }
                // The true flag opens the file for append, so each call adds to the end and keeps
                // earlier lines.
                FileOutputStream fileOutputStream = new FileOutputStream(file, true);
                // No charset is given, so the platform default encoding is used.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                BufferedWriter writer = new BufferedWriter(outputStreamWriter);
                try
                {
                    // An empty list still creates the file but writes nothing. A null list throws
                    // inside the inner try; the finally still closes, and the outer catch swallows
                    // it.
                    for (int i = 0; i < logInfos.size(); i++)
                    {
                        String logInfo = logInfos.get(i);
                        // String concatenation turns a null entry into the text "null".
                        writer.write(logInfo + "\n");
                    }
                } finally
                {
                    // Closing the BufferedWriter flushes the buffered text; without it the last
                    // lines could be lost. A failed write still closes the file.
                    writer.close();
                    // Closing the BufferedWriter has already closed the wrapped streams, so these
                    // two calls have no further effect.
                    outputStreamWriter.close();
                    fileOutputStream.close();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 将log信息存储到文件（单string型）
     */
    public static void saveLog2File(String logInfo)
    {

        try
        {
            // Same mounted-storage check as the list overload; unmounted storage drops the line
            // silently.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                // 无SD卡时不写入
            } else
            {
                String dir = Environment.getExternalStorageDirectory() + File.separator + "XCloudC/";
                File parentDir = new File(dir);
                if (!parentDir.exists())
                {

                    parentDir.mkdirs();
                }
                // Append the log line to log.txt on the SD card
                String fileName = "log" + ".txt";
                File file = new File(dir, fileName);
                if (!file.exists())
                {
                    file.createNewFile();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file, true);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                BufferedWriter writer = new BufferedWriter(outputStreamWriter);
                try
                {
                    // A null logInfo is written as the text "null" followed by a newline.
                    writer.write(logInfo + "\n");
                } finally
                {
                    writer.close();
                    outputStreamWriter.close();
                    fileOutputStream.close();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
