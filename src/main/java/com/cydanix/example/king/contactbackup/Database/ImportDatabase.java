package com.cydanix.example.king.contactbackup.Database;

import android.annotation.SuppressLint;

import com.cydanix.example.king.contactbackup.MainApplication;
import com.cydanix.example.king.contactbackup.SplashHomeActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("SdCardPath")
public class ImportDatabase {
    public ImportDatabase() {
    }


    /**
     * Overwrites the database file with the stream held by the splash screen; any error is
     * silently ignored, leaving a partial or unchanged file.
     */
    public static void copyDataBase() {


        try {

            //Open your local db as the input stream
            InputStream myinput = SplashHomeActivity.databaseInputStream;

            // Path to the just created empty db

            String outfilename = MainApplication.getInstance().getDatabasePath("contacts.sql").getPath();

            //Open the empty db as the output stream
            OutputStream myoutput = new FileOutputStream(outfilename);

            // transfer byte to inputfile to outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream; a return of 0 would also stop the copy.
            while ((length = myinput.read(buffer)) > 0) {
                myoutput.write(buffer, 0, length);
            }

            //Close the streams
            myinput.close();
            myoutput.flush();
            myoutput.close();
        } catch (Exception e) {
        }
    }

}
