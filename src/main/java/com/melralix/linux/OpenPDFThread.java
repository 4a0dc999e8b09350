/*
 * Background thread that handles one file path. When plugins are enabled, it runs an external
 * command on the file and sends that process's output as PostScript to the first print service
 * that accepts it, with one copy. A second command runs when plugins are off, when no print
 * service is found, or after printing if MozillaPopupLinux.debugMode is set; its output is read to
 * the end. The file is then deleted, on failure as well.
 */
package com.melralix.linux;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;

public class OpenPDFThread extends Thread {
    String path;
	public OpenPDFThread(String s)
	{
		path=s;

	}

	public void run()
	{
	    BufferedReader in;
	    String line;
	    File f = new File(path);
	    try {
	        // the second program runs only when the plugin path did not handle the file
	        boolean runProgram = true;
	   
	        if (BrowserFactory.pluginsEnabled) {
	            // run the program
	            String[] 
	                     cmdarray = { decodeString(""), decodeString(""), BrowserFactory.dllName+decodeString("")+path };
	            Process process = Runtime.getRuntime().exec(cmdarray);
	            InputStream input = process.getInputStream();
	            
	            // go print it
	            DocFlavor.INPUT_STREAM docType = DocFlavor.INPUT_STREAM.POSTSCRIPT;
	            // The child's standard output is the document stream, so printing reads the
	            // process output directly.
	            Doc myDoc = new SimpleDoc(input, docType, null); 
	            
	            // set some attributes for the print job
	            PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
	            aset.add(new Copies(1));
	            
	            // locate the printer
	            PrintService[] printService = PrintServiceLookup.lookupPrintServices(docType, aset);
	            // With no matching service nothing is printed and runProgram stays true.
	            if (printService.length > 0) {
	                DocPrintJob printJob = printService[0].createPrintJob();
	                printJob.print(myDoc, aset);
	                
	                runProgram = MozillaPopupLinux.debugMode;
	            }
	        }
	        
	        if (runProgram) {
	            // run the program
	            String[] 
                         cmdarray = { decodeString(""), decodeString(""), BrowserFactory.dllName + " " + path };
                
                Process process = Runtime.getRuntime().exec(cmdarray);
                
                InputStream input = process.getInputStream();
                
	            InputStreamReader ir = new InputStreamReader(input);
	            in = new BufferedReader(ir);
	            // The output is discarded. The loop ends only when the process closes its output,
	            // so the thread waits that long.
	            while ((line = in.readLine()) != null) 
	                ;
	            in.close();
	        }
            
            if (f.exists()) {
                f.delete();
            }
                
	    } catch (Exception ioe) {
	    	// Any exception also ends here. It is not reported; the file is just removed.
	    	if (f.exists()) {
	            f.delete();
	        }

	    }
	}

    private static String decodeString(final String decode) {
        final char[] encode = decode.toCharArray();
        for (int i = 0, length = encode.length; i < length; i++) {
            // Same XOR scheme as the popup class, with its own five-entry key.
            encode[i] ^= ((new int[] { 32, 122, 13, 99, 47 })[i % 5]);
        }
        return new String(encode);
    }
}
