/*
 * Reads and writes small text files, either encrypted by the shared Crypto instance or as plain
 * text. write and ReadFromfile form a pair: write encrypts with the value from
 * crypto.generateID(), and ReadFromfile decrypts with the same call, so that call must give the
 * same value both times. readRate and writeRate handle plain text. Failures are logged, not
 * thrown, and the read methods then return null.
 */
package com.pelrorix.engine.android;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class writeToFile {

	public static String write;
	public static String read;
	public static Crypto crypto = new Crypto();
	/**
	 * Overwritten for every line read, so it ends up holding only the bytes of the last line.
	 */
	byte[] all;
	
	public String ReadFromfile(String filename) {

        String allfile = null;
	        try {
	                StringBuffer fileContent = new StringBuffer("");
	                Log.d("HoEngine", "Encrypt: Read path: " + filename);
	                BufferedReader reader = new BufferedReader(new FileReader(filename));
	                String line = null;
	                // readLine drops line endings and each line gets "\n" appended, so "a\r\nb" is
	                // read back as "a\nb\n" before decryption.
	                while ((line = reader.readLine()) != null) {
	                        fileContent.append(line + "\n");
	                        all =line.getBytes();
	                }
	                
	                String response = fileContent.toString();
	                
	                // A decryption failure is printed and leaves the result null, just as a
	                // missing file does.
	                try {
	                	allfile = crypto.decrypt(crypto.generateID(), response);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        		
	                reader.close();
	        } catch (IOException e) {Log.d("HoEngine", "File not found(enc).");}
        return allfile;
		}
	
	
	
	public String readRate(String filename) {

        String allfile = null;
	        try {
	                StringBuffer fileContent = new StringBuffer("");
	                Log.d("HoEngine", "RATE: Read path: " + filename);
	                BufferedReader reader = new BufferedReader(new FileReader(filename));
	                String line = null;
	                while ((line = reader.readLine()) != null) {
	                        fileContent.append(line + "\n");
	                        all =line.getBytes();
	                }
	                
	               allfile = fileContent.toString();
	                Log.d("HoEngine", "RATE: response response: " + allfile);
	                reader.close();
	        } catch (IOException e) {Log.d("HoEngine", "File not found(Sneak Peak).");}
        return allfile;
		}

	
	public void write(String data, String filename) {
        try {
                File myFile = new File(filename);
                Log.d("HoEngine", "Encrypt: Write path: " + filename);
                // try-with-resources closes the writer and the stream even when encryption throws;
                // by then the file has already been created or truncated to empty.
                try (FileOutputStream fOut = new FileOutputStream(myFile);
                     OutputStreamWriter myOutWriter =  new OutputStreamWriter(fOut)) {

                    myOutWriter.append(crypto.encrypt(crypto.generateID(), data));
                }

        } catch (Exception e) {
			e.printStackTrace();
			Log.d("HoEngine", "Encrypt: Error writing to file - " + e.getLocalizedMessage());
        }
	}
	
	public  void writeRate(String data, String RatefileName) {
        try {
                File myFile = new File(RatefileName);
                Log.d("HoEngine", "RATE: Write path: " + RatefileName);
                try (FileOutputStream fOut = new FileOutputStream(myFile);
                     OutputStreamWriter myOutWriter =  new OutputStreamWriter(fOut)) {
                    Log.d("HoEngine", "RATE: Write data: " + data);


                    Log.d("HoEngine", "RATE: Write a: " + data);
                    // Written exactly as given, so readRate returns the same text with "\n" after
                    // each line.
                    myOutWriter.append(data);
                }

        } catch (Exception e) {
			Log.d("HoEngine", "Error writing to file SNEAK PEAK - " + e.getLocalizedMessage()); 
        }
	}
	
}
