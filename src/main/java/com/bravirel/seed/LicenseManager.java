package com.bravirel.seed;

import com.bravirel.logging.Md5Digest;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The LicenseManager class reads, checks and stores the
 * license key, keeps the name of the licensee and the
 * modes of the channels, and reports a status code for
 * each channel.
 */
public class LicenseManager implements Runnable
{

   // Random status value that means a channel may not be used.
   public static int seedA=0;
   
   /**
    * Status returned for channels in mode 3.  It is chosen
    * at random and differs from the seed value.
    */
   public static int statusError=-1;
   
   /**
    * Status returned for channels in modes 1 and 2.  It is
    * the sum of the seed value, the error value and a
    * random offset.
    */
   public static int statusCheck=-2;


   // Statuses of the first six channels, updated after each check.
   public static int result0=seedA;
   public static int result1=seedA;
   public static int result2=seedA;
   public static int result3=seedA;
   public static int result4=seedA;
   public static int result5=seedA;

   
   
   /**
    * Random offset that is part of statusCheck.
    */
   private static int checkOffset=-3;

   /**
    * The defaultKey is the key that represents an
    * unlicensed version of the software.
    */
   private static String defaultKey=null;
   
   /**
    * Name of the site or registered user.
    */
   private static String userName=null;

   /**
    * Process for decoding the key.
    */
   private static DeviceSettings key=null;

   /**
    * Default or base data directory (if available).
    */
   private static File baseDir=null; 
   
   /**
    * Default directory under the base directory where
    * the key is to be stored.
    */
   private static String dataDirName=null;

   /**
    * File name for the stored key.
    */
   private static String dataFileName=null;


   /**
    * Directory containing another file that must
    * match key.
    */
   private static String keyDirName=null;

   /**
    * File containing the code that must match the
    * stored key file.
    */
   private static String keyFileName=null;

   
   
   /**
    * Indicates that a base directory is present.
    */
   private static boolean hasBaseDir=false;
   

   /**
    * Can the user be asked to register the product?
    */
   private static boolean canPrompt=true;

   /**
    * Can the user add a key?
    */
   private static boolean allowRegister=true;
   
   /**
    * Name of the application.
    */
   private static String appTitle="";
   
   /**
    * Object to receive termination events.
    */
   private static CompletionHandler listener=null;

   /**
    * Display names of the channels.
    */
   private static String[] rowNames={ null, null, null, null, null, null };
   private static int rowCount=0;

   /**
    * Modes for the channels.
    */
   private static String[] rowValues={ null, null, null, null };

   /**
    * Minimum volume that the key must carry.
    */
   private static int minVersion=0;

   /**
    * Time offset read from the current key.
    */
   private static int daysLeft=0;
   
   /**
    * Set once a key has passed verifyLicense.
    */
   private static boolean upgraded=false;
   
   
   /**
    * Code that a key must carry, unless its code is 0.
    */
   private static int expectedCode=-1;
   
   
   /**
    * Indicates that the license has not been registered.
    */
   private static boolean isUnregistered=true;

   /**
    * Resource bundle that is used to obtain
    * localized messages.
    */
   private static ResourceBundle messages;
   
   // These variables are used when the license manager used
   // asynchronously to perform the start check while the
   // main thread does other things.
   private File file=null;
   private String licenseName=null;
   private String licenseText=null;
   private Callback callback=null;
   private static boolean running; 



   /**
    * Gets the resources used by the
    * <CODE>LicenseManager</CODE> object, which
    * include messages and user-defined symbols.
    *
    * @return the resource bundle.
    */
   public static ResourceBundle getMessages()
   {
      return messages;
   }
   

   /**
    * Check if the string represents a valid key.
    */
   private static boolean isValidKey(String str)
   {
      try
      {
         DeviceSettings keyUnpacker=new DeviceSettings();
         keyUnpacker.loadSettings(str);  // Fails if key is invalid.
         keyUnpacker.getTimeOffset();
         keyUnpacker.getCode();
         return true;
      }
      catch(Exception x)
      {
         return false;
      }
   }


   /**
    * Check if the string is consists entirely of white
    * space.
    */
   private static boolean isBlank(String str)
   {
      int len=str.length();
      for(int i=0; i<len; ++i)
      {
         if(!Character.isWhitespace(str.charAt(i)))
            return false;
      }
      return true;
   }




   /**
    * Compares today's date with a given date.
    * Returns true if the present time is after the
    * specified time.
    */
   private static boolean isExpired(ChannelInfo info)
   {
      Calendar time1=Calendar.getInstance();
      GregorianCalendar time2=new GregorianCalendar(info.getYear(),info.getMonth()-1,info.getDay());
      return time1.after(time2);
   }
   



   /**
    * Reads the license key and user name from files.
    * Returns a Vector containing both items, or null
    * if the information is not found. 
    */
   private static Vector readStoredLicense()
   {
      try
      {
         File dataDir=new File(baseDir,dataDirName);
         File dataFile=new File(dataDir,dataFileName);
         File keyDir=new File(baseDir,keyDirName);
         File keyFile=new File(keyDir,keyFileName);
         Vector lic=new Vector(2);
         
         // Read in the saved key.
         RandomAccessFile f=new RandomAccessFile(dataFile,"");
         String str="";
         char ch;
         
         while((ch=f.readChar())!='\n')
            str+=ch;
         
         try
         {
            str=DeviceSettings.permuteInverse(str);
         }
         catch(Exception x1) { }
         
         lic.addElement(str);
         
         // Read the name that follows.
         str="";
         while((ch=f.readChar())!='\n')
            str+=ch;
         lic.addElement(str);
         f.close();
         
         // The key must also match the code stored in the second file,
         // which is derived from the modification dates.
         f=new RandomAccessFile(keyFile,"");
         str="";
         while((ch=f.readChar())!='\n')
            str+=ch;
         f.close();

         // The dates of the data file and its directory, in seconds,
         // must reduce to the stored code.
         int seed=SeedGenerator.decodeCode(str);
         int ms=(int)((SeedGenerator.lastModifiedOf(dataFile)/1000
            + SeedGenerator.lastModifiedOf(dataDir)/1000)%1023)+1;
         if(ms==seed)
            return lic;
         
         MessageBox.showMessage(appTitle,
            messages.getString(
               LicenseManager.lookupKeys[6]),
            2,
            new String[] { messages.getString(
               LicenseManager.lookupKeys[7]) } );
         return null;         
      } 
      catch(Exception x)
      {
         // Failure here is normal if there is no stored key.
         return null;
      }
   }


   
   /**
    * Returns the name of the site licensed to use this
    * product.
    */
   static String getLicenseName()
   {
      return key.getCallSign();
   }

   
   /**
    * Get the volume stored in the key.
    */
   static int getLicenseCount()
   {
      return key.getVolume();
   }


   /**
    * Get the code of the key in its encoded form.
    */
   static String getDecodedKey()
   {
      return SeedGenerator.encodeCode(key.getCode());
   }


   /**
    * Get the time offset stored in the key.
    */
   static int getLicenseType()
   {
      return key.getTimeOffset();
   }


   /**
    * Returns the number of CPUs if the system property
    * named by the lookup table is set, otherwise 1.
    */
   static int getCpuCount()
   {
      int cpus=1;
      
      if(Boolean.getBoolean(lookupKeys[28]))
      {
         try
         {
            cpus=Runtime.getRuntime().availableProcessors();
         }
         catch(Error x1)
         {
            cpus=1;
         }
      }
      
      return cpus;
   }

   

   
   /**
    * Prints the current registration status.
    */
   public static void printStatus()
   {
      System.out.println(   
         appTitle
         + LicenseManager.lookupKeys[18]
         + LicenseManager.lookupKeys[14]
         + ""
         + LicenseManager.lookupKeys[19]
         + "\n");

      System.out.print(LicenseManager.lookupKeys[22]);
      System.out.println(key.getCallSign());
 
      System.out.print(LicenseManager.lookupKeys[21]);
      if(isUnregistered)
         System.out.println(messages.getString(LicenseManager.lookupKeys[15]));
      else
         System.out.println((userName!=null?userName:""));
      
      System.out.print(LicenseManager.lookupKeys[13]);
      if(isUnregistered)
         System.out.println(messages.getString(LicenseManager.lookupKeys[20]));
      else if(daysLeft>0)
      {
         if(daysLeft==101)
            System.out.println(messages.getString(LicenseManager.lookupKeys[9]));
         else if(daysLeft==1)
            System.out.println(messages.getString(LicenseManager.lookupKeys[12]));
         else
         {
            Object[] args={ new Integer(daysLeft) };
            System.out.println(MessageFormat.format(
               messages.getString(
                  LicenseManager.lookupKeys[11]), args) );
         }
      }
      else
      {
         System.out.println(messages.getString(
            LicenseManager.lookupKeys[17]));
      }
      
      // Record the code.
      System.out.println(
         LicenseManager.lookupKeys[16]
         + SeedGenerator.encodeCode(expectedCode) );

      System.out.println(LicenseManager.lookupKeys[10]);
      System.out.println(LicenseManager.lookupKeys[23]);
      
      // Output the name, mode and expiration date of each channel.
      for(int i=0; i<rowCount; ++i)
      {
         String rn=rowNames[i];
         while(rn.length()<35)
            rn+=" ";
         System.out.print(rn);
         
         String rv=rowValues[key.getChannelMode(i)];
         while(rv.length()<6)
            rv+=" ";
         System.out.print(rv);
         
         int tone=key.getChannelTone(i);
         String expires=tone<0?""
            :
               key.getChannelInfo(tone).toString();
         System.out.println(expires);
      }
   }

   
   
   /**
    * Installs (saves) a license key.
    */
   public static boolean install(File baseDir, String key, String userName)
   {
      LicenseManager.baseDir=baseDir;
      return writeLicense(key,userName);
   }

   
   /**
    * Writes the license key and user name to files.
    * Returns true if both items are saved.
    */
   private static boolean writeLicense(String licenseKey, String name)
   {
      try
      {
         // Create a base directory path, appending the data directory name.
         File dataDir=new File(baseDir,dataDirName);
         File dataFile=new File(dataDir,dataFileName);
         File keyDir=new File(baseDir,keyDirName);
         File keyFile=new File(keyDir,keyFileName);
         
         // Make sure directory is present, then write the key and name.
         dataDir.mkdirs();
         RandomAccessFile f=new RandomAccessFile(dataFile,lookupKeys[30]);
         
         // Write the permuted key
         try
         {
            licenseKey=DeviceSettings
               .permuteForward(licenseKey);
         }
         catch(Exception x1) { }
         
         f.writeChars(licenseKey);
         f.writeChar('\n');
         
         // Write the actual name.
         f.writeChars(name);
         f.writeChar('\n');
         f.close();
         
         // Write the code for the second file based on
         // the dates of the data file and its directory.
         int ms=(int)((SeedGenerator.lastModifiedOf(dataFile)/1000
            + SeedGenerator.lastModifiedOf(dataDir)/1000)%1023)+1;
         keyDir.mkdirs();
         f=new RandomAccessFile(keyFile,lookupKeys[30]);
         f.writeChars(SeedGenerator.encodeCode(ms));
         f.writeChar('\n');
         f.close();
         return true;
      }
      catch(Exception x)
      {
         Object[] args = { x.toString() };
         MessageBox.showMessage(appTitle,
            MessageFormat.format(
               messages.getString(
                  LicenseManager.lookupKeys[29]), args),
            2,
            new String[] { messages.getString(
               LicenseManager.lookupKeys[7]) } );
         return false;
      }
   }




   /**
    * Displays a dialog with information pertaining to the
    * current user and returns the result of the dialog.
    */
   private static boolean showStatusDialog()
   {
      StatusDialog dlg=new StatusDialog();
      dlg.setTitle(
         appTitle
         + LicenseManager.lookupKeys[18]
         + LicenseManager.lookupKeys[14]
         + ""
         + LicenseManager.lookupKeys[19]
         );

      // Display the site name
      if(isUnregistered)
         dlg.setSiteName(messages.getString(
            LicenseManager.lookupKeys[31]));
      else
         dlg.setSiteName(key.getCallSign());
      
      // Display the user name.
      if(isUnregistered)
         dlg.setUserName(messages.getString(
            LicenseManager.lookupKeys[15]));
      else
         dlg.setUserName((userName!=null?userName:""));
      
      // Display the expiration information.
      if(isUnregistered)
         dlg.setExpiration(messages.getString(
            LicenseManager.lookupKeys[20]));
      else if(daysLeft>0)
      {
         if(daysLeft==101)
            dlg.setExpiration(messages.getString(
               LicenseManager.lookupKeys[9]));
         else if(daysLeft==1)
            dlg.setExpiration(messages.getString(
               LicenseManager.lookupKeys[12]));
         else
         {
            Object[] args={ new Integer(daysLeft) };
            dlg.setExpiration(MessageFormat.format( 
               messages.getString(
                  LicenseManager.lookupKeys[11]), args) );
         }
      }
      else
      {
         dlg.setExpiration(messages.getString(
            LicenseManager.lookupKeys[17]));
      }
      
      // Record the code.
      dlg.setCode(SeedGenerator.encodeCode(expectedCode));
      
      // Build lists of the channel names and values.
      String[] channelNames=new String[rowCount];
      String[] channelValues=new String[rowCount];
      String[] expirationDates=new String[rowCount];
      
      for(int i=0; i<channelNames.length; ++i)
      {
         channelNames[i]=rowNames[i];
         channelValues[i]=rowValues[key.getChannelMode(i)];
         int tone=key.getChannelTone(i);
         expirationDates[i]=tone<0?""
            :
               key.getChannelInfo(tone).toString();
      }
      
      // Display the channel names and values.
      dlg.setChannels(channelNames,channelValues,expirationDates);
      dlg.showStatus();
      boolean b=dlg.isClosed();
      dlg.dispose();
      return b;
   }



   /**
    * Returns text associated with the license, or null
    * if an error occurs.
    */
   public static String readResourceText()
   {
      String resName=lookupKeys[32];
      String name="" + resName;
      InputStream in=null;
      
      try
      {
         // Load the text relative to the class named in the lookup table.
         Class c=resourceClass==null
            ?(resourceClass=loadClass(lookupKeys[34]))
            :resourceClass;
         in = c.getResourceAsStream(name); 
         StringBuffer sb=new StringBuffer();
         byte b[]=new byte[4096];
         int n=0;
         
         // Read in the entire resource.
         while((n=in.read(b))!=-1)
         {
            sb.append(new String(b,0,n));
         }
         return sb.toString();
      }
      catch(Exception x)
      {
         Object[] args={resName};
         String msg=MessageFormat.format(
            messages.getString(
               LicenseManager.lookupKeys[33]),
                  args);
         MessageBox.showMessage(appTitle,msg,
            2,
            new String[] { messages.getString(
               LicenseManager.lookupKeys[7]) } );
         return null;
      }
      finally
      {
         if(in!=null)
         {
            try { in.close(); } catch(IOException x) { }
         }
      }
   }


   /**
    * Prompts the user (using a dialog) for a registration key.
    */
   private static Vector promptForKey()
   {  
      RegistrationDialog rd=new RegistrationDialog();

      // Display the registration dialog box.
      rd.setTitle(appTitle + LicenseManager.lookupKeys[35]);
      String text=readResourceText();
      
      // Failed to read the resource text.
      if(text==null)
         return null;
      
      // Assign the resource text to the description box.
      rd.setText(text);
      if(rd.showDialog())
      {
         // The user chose not to register the product.
         rd.dispose();
         return null;
      }

      // Display the dialog box, then enter and verify the key and the name.
      KeyInputDialog kd=new KeyInputDialog();
      kd.setTitle(appTitle);
      kd.setKey("");     // Default key value
      kd.setName("");                   // Default name value
      
      while(true)
      {
         kd.showKeyEntry();
         if(kd.isCancelled())                  
         {
            kd.dispose();
            return null;                              // Key entry was cancelled
         }
         
         // Get the name and key.  A malformed or invalid (checksum
         // failure) shows up as a failure to parse (an exception).
         boolean fail=false;
         int checksum=-2;
               
         String key="";
         String name="";
         try
         {
            key=kd.getKey();
            key=key.substring(0,39);
            name=kd.getName();
            DeviceSettings keyUnpacker=new DeviceSettings();
            keyUnpacker.loadSettings(key);  // Fails if key is invalid.
            keyUnpacker.getTimeOffset();
            checksum=keyUnpacker.getCode();
         }
         catch(Exception x1)
         {
            fail=true;
         }
         
         // Validate the code of the key and the name.
         String er=null;

         if(fail)
            er=messages.getString(
               LicenseManager.lookupKeys[36]);
         else if(checksum!=0 && checksum!=expectedCode)
         {
            Object args[]={SeedGenerator.encodeCode(checksum),
               SeedGenerator.encodeCode(expectedCode)};
            er=MessageFormat.format(messages.getString(
               LicenseManager.lookupKeys[37]), args);
         }
         else if(isBlank(name))
            er=messages.getString(
               LicenseManager.lookupKeys[38]);
            
         if(er!=null)
         {
            MessageBox.showMessage(appTitle,er,
               2,
               new String[] { messages.getString(
                  LicenseManager.lookupKeys[7]) } );
            continue;
         }

         // Store the license and return it as a vector.
         writeLicense(key,name);
         Vector lic=new Vector(2);
         lic.addElement(key);
         lic.addElement(name);
         kd.dispose();
         return lic;
      }
   }




   /**
    * Verifies the license.  Returns true if the code is
    * valid.
    */
   private static boolean verifyLicense(String key, int seed)
   {
      int checksum=-1;
      ProgressDialog ld=null;
      String er=lookupKeys[2];
      
      if(canPrompt)
      {
         ld=new ProgressDialog();
         ld.setTitle(appTitle);
         ld.showProgress();
      }
      
      if(1<=seed)
      {
         try
         {
            Md5Digest digest=new Md5Digest();
            digest.updateString(key);
            digest.digest();
            String dbl=digest.hexDigest();
            checksum=LicenseValidator.validate(
               dbl,seed,ld,1);
         }
         catch(Exception x)
         {
            x.printStackTrace();
            checksum=-1;
            er=x.toString();
         }
      }
      
      // Value of success must fall within the range of 0
      // through licenses-1
      if(checksum>=0 && checksum<=seed-1)
      {
         // Dismiss the dialog.
         if(ld!=null)
         {
            ld.setVisible(false);
            ld.dispose();
         }
         return true;
      }
      
      // Not a valid key
      String msg;
         
      if(seed==1 && 1>1)
      {
         Object[] args={new Integer(1)};
         msg=MessageFormat.format(
            messages.getString(
               LicenseManager.lookupKeys[5]), args);
      }
      else if(1>seed)
      {
         Object[] args={new Integer(seed), new Integer(1)};
         msg=MessageFormat.format(
            messages.getString(
               LicenseManager.lookupKeys[1]), args);
      }
      else if(checksum<0)
      {
         Object[] args={er};
         msg=MessageFormat.format(
            messages.getString(
               LicenseManager.lookupKeys[4]), args);
      }
      else if(seed==1)
         msg=messages.getString(
            LicenseManager.lookupKeys[3]);
      else
      {
         Object[] args={ new Integer(seed) };
         msg=MessageFormat.format(
            messages.getString(
               LicenseManager.lookupKeys[0]), args);
      }
      
      // Display the message in the dialog, or on the error stream.
      boolean f=false;
      if(ld!=null)
      {
         ld.setMessage(msg);
         f=ld.isAcknowledged();
         ld.setVisible(false);
         ld.dispose();
      }
      else
      {
         System.err.println(msg);
         f=true;
      }

      // Acknowledgement received -- notify the listener.
      if(f)
      {
         try { if(listener!=null) listener.terminate(); } catch(Exception x1) { }
         return false;
      }
      
      // Error is being returned to the calling process.
      System.err.println(msg);
      return false;
   }

   
   
   /**
    * Returns a boolean flag indicating whether a base
    * directory is present.
    */
   public static boolean hasBaseDir()
   {
      return hasBaseDir;
   }

   
   /**
    * Sets an optional property that controls whether the
    * LicenseManager is permitted to show dialogs to the user.
    * When it is cleared and the key is absent or corrupted,
    * the LicenseManager will instead invoke the
    * {@link CompletionHandler#terminate()} method on the
    * listener object.
    *
    * @param can true if the user will be prompted.
    */
   public static void setCanPrompt(boolean can)
   {
      canPrompt=can;
   }


   /**
    * Returns a boolean flag indicating whether the
    * {@link LicenseManager} performs extended dialog
    * box interaction with the user.
    */
   public static boolean canPrompt()
   {
      return canPrompt;
   }


   /**
    * Sets an optional property that controls whether the
    * user is offered the choice to remove the stored key
    * and continue with the default key when the current
    * key does not permit use.
    *
    * @param allow true if the choice is offered, false otherwise.
    */
   public static void setAllowRegister(boolean allow)
   {
      allowRegister=allow;
   }
   
   
   /**
    * Returns the flag set by {@link #setAllowRegister(boolean)}.
    */
   public static boolean allowRegister()
   {
      return allowRegister;
   }
   

   /**
    * Sets the name of the application.
    */
   public static void setAppTitle(String str)
   {
      if(str!=null)
         appTitle=str;
   }
   
   /**
    * Returns the name of the application.
    */
   public static String getAppTitle()
   {
      return appTitle;
   }
   
   /**
    * Get the base directory.
    */
   public static File getBaseDir()
   {
      return baseDir;
   }
   
   
   /**
    * Sets an optional listener to be notified when the
    * application is to shut down.
    *
    * @param cl the object to receive notification.
    */
   public static void setListener(CompletionHandler cl)
   {
      listener=cl;
   }
   

   /**
    * Gets the listener associated with the LicenseManager
    * object.
    *
    * @return the listener, or null if one is not assigned.
    */
   public static CompletionHandler getListener()
   {
      return listener;
   }

   
   
   /**
    * Sets the minimum volume that the key must carry for
    * any channel to be usable.
    *
    * @param minVersion minimum version number.
    */
   public static void setMinVersion(int minVersion)
   {
      LicenseManager.minVersion=minVersion;
   }


   /**
    * Sets the display names of the channels.
    */
   public static void setRowNames(String[] names)
   {
      if(names!=null)
      {
         rowCount=names.length>6?6:names.length;
         for(int i=0; i<rowCount; ++i)
            rowNames[i]=new String(names[i]);
      }
      else
      {
         // Load the default row names from the i18n files,
         // stopping at the first missing or empty one.
         int i;
         for(i=0; i<6; ++i)
         {
            try
            {
               String name=messages.getString(
                  LicenseManager.lookupKeys[8]+i);
               if(name.length()==0)
                  break;
               rowNames[i]=name;
            }
            catch(Exception x)
            {
               break;
            }
         }
         rowCount=i;
      }
   }
   
   
   /**
    * Validates the license on a separate thread, using a
    * callback to alert the caller when the execution has
    * finished.  Returns false if a check is already running.
    *
    * @param licenseName the license key, or null to use the stored key.
    * @param licenseText the user name that goes with the key.
    */
   public static synchronized boolean startInBackground(
      Callback cl, File dataDir, 
      String licenseName, String licenseText)
   {
      if(running)
         return false;
      running=true;
      LicenseManager r=new LicenseManager(
         dataDir,
         licenseName,
         licenseText );
      r.callback=cl;
      (new Thread(r)).start();
      return running;
   }


   /**
    * The constructor does not do anything except
    * to save the directory, key and user name
    * for later use by the run method.
    *
    * @param licenseName the license key, or null to use the stored key.
    * @param licenseText the user name that goes with the key.
    */
   private LicenseManager(
      File dataDir, String licenseName, String licenseText)
   {
      file=dataDir;
      this.licenseName=licenseName;
      this.licenseText=licenseText;
   }
   
   
   
   /**
    * The run() method is called from a thread to perform
    * the license verification.  The Callback object is
    * notified that the verification is complete.
    */
   public void run()
   {
      initialize(file,licenseName,licenseText);
      running=false;
      callback.onFinished();
   }
   
   
   /**
    * Validates the license using the key stored under
    * the given base directory.
    *
    * @param baseDir path to license data.
    */
   public static void initFromDir(File baseDir)
   {
      initialize(baseDir,null,null);
   }


   /**
    * Validates the license using the given key.
    */
   public static void initWithKey(String licenseKey)
   {
      initialize(null,licenseKey,null);
   }

   
   /**
    * Validates the license using the given key and
    * user name.
    */
   public static void initWithKeyAndName(String licenseKey, String userName)
   {
      initialize(null,licenseKey,userName);
   }

   
   /**
    * Loads the given key, or the stored one if no key is given,
    * checks it and installs it, falling back to the default key
    * when the check fails.
    */
   private static void initialize(
      File dataDir, String licenseKey, String licenseName)
   {
      boolean licenseError=false;
      String password=null;
      String name=null;
      baseDir=dataDir;
      hasBaseDir=baseDir!=null;
      
      int defaultLevel=7;

      int tmp;

      // Read the level from the system property, if it is set.
      try
      {
         tmp=Integer.parseInt(
            System.getProperty(lookupKeys[44]));
      }
      catch(Exception x1)
      {
         tmp=defaultLevel;
      }
      
      switch(tmp)
      {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
         expectedCode=SeedGenerator.seedFor(tmp);
         break;
      default:
         expectedCode=
            SeedGenerator.seedFor(defaultLevel);
         break;
      }

      // Try to install the key that is entered in the main program.
      if(licenseKey!=null)
      {
         if(isValidKey(licenseKey))
         {
            password=licenseKey;
            name=licenseName;
         }
         else
            licenseError=true; 
      }
      else
      {
         // Otherwise use the stored key.
         Vector lic=readStoredLicense();
         if(lic==null)
            licenseError=true; 
         else
         {
            password=(String)lic.elementAt(0);
            name=(String)lic.elementAt(1);

            // A stored key that is invalid or has no name must be entered again.
            if(!isValidKey(password)
               || isBlank(name))
            {
               if(!canPrompt)
               {
                  MessageBox.showMessage(appTitle,
                     messages.getString(
                        LicenseManager.lookupKeys[24]),
                           2, 
                           new String[] { messages.getString(
                              LicenseManager.lookupKeys[7]) } );
                  try { if(listener!=null) listener.terminate(); } catch(Exception x1) { }
                  return;
               }
               
               lic=promptForKey();
               if(lic==null)
                  licenseError=true; 
               else
               {
                  password=(String)lic.elementAt(0);
                  name=(String)lic.elementAt(1);
               }
            }
         }
      }

      // Unpack the key.  Returns success or failure.
      if(!licenseError)
      {
         try
         {
            int checksum=-2;
            DeviceSettings keyUnpacker=new DeviceSettings();
            keyUnpacker.loadSettings(password);  // Fails if key is invalid.
            daysLeft=keyUnpacker.getTimeOffset();
            checksum=keyUnpacker.getCode();
            {
               if(checksum!=0
                  && checksum!=expectedCode)
               {
                  Object args[]={SeedGenerator.encodeCode(checksum),
                     SeedGenerator.encodeCode(expectedCode)};
                  String opts[]={ messages.getString(
                     LicenseManager.lookupKeys[41]),
                     messages.getString(
                        LicenseManager.lookupKeys[39]) };
                  if(MessageBox.showMessage(appTitle,
                     MessageFormat.format(
                        messages.getString(
                           LicenseManager.lookupKeys[37]), args),
                              2,
                              opts) != 0)
                  {
                     try { if(listener!=null) listener.terminate(); } catch(Exception x1) { }
                     System.exit(1);
                  }
                  licenseError=true;
               }
                     
               if(daysLeft!=0 && daysLeft!=101)
               {
                  if(verifyLicense(password,daysLeft))
                     upgraded=true;
                  else
                     licenseError=true;
               }
            }
         }
         catch(Exception x)
         {
            licenseError=true;
         }
      }
      
      userName=licenseError || name==null?null:new String(name);
      
      key.loadSettings(licenseError?defaultKey:password);
      isUnregistered=licenseError;
      handleStatus();

      // Tell the user about the status of the first channel.
      if(getSlotStatus(0)==statusError)
      {
         String[] opts=hasBaseDir?
            new String[] { messages.getString(
               LicenseManager.lookupKeys[40]),
               messages.getString(
                  LicenseManager.lookupKeys[43]) }
            :
               new String[] { messages.getString(
                  LicenseManager.lookupKeys[40]) };
         if(MessageBox.showMessage(
            appTitle,
            messages.getString(
               LicenseManager.lookupKeys[42]),
               1,
               opts) == 1)
            upgradeKey();
      }
   }

   
   
   /**
    * Process the information in the key.  While the first
    * channel may not be used, ask the user how to go on.
    */
   private static void handleStatus()
   {
      while(getSlotStatus(0)==seedA)
      {
         if(!canPrompt)
         {
            try { if(listener!=null) listener.terminate(); } catch(Exception x1) { }
            return;
         }
         
         String upgrade=messages.getString(
            LicenseManager.lookupKeys[27]);
         String ignore=messages.getString(
            LicenseManager.lookupKeys[26]);
         String cancel=messages.getString(
            LicenseManager.lookupKeys[25]);
      
         // Prompt the user to enter the new key
         java.lang.String[] opts;
         if(hasBaseDir && allowRegister)
            opts=new String[] { upgrade, ignore, cancel };
         else if(hasBaseDir)
            opts=new String[] { upgrade,  cancel };
         else if(allowRegister)
            opts=new String[] { ignore, cancel };
         else
            opts=new String[] { cancel };
         int btn=MessageBox.showMessage(appTitle,
            messages.getString(
               LicenseManager.lookupKeys[24]),
                  2,
                  opts);
         if(btn<0 || btn>=opts.length)
         {
            try { if(listener!=null) listener.terminate(); } catch(Exception x1) { }
            return;                                                                
         }
         
         if(opts[btn].equals(upgrade))
         {
            // Use the key to reinitialize the app.
            upgradeKey();
         }
         else if(opts[btn].equals(ignore))
         {
            // Install the default key to remove the existing key.
            if(hasBaseDir)
            {
               try
               {
                  // Create a base directory path, appending the data directory name.
                  File dataDir=new File(baseDir,dataDirName);
                  File dataFile=new File(dataDir,dataFileName);
                  File keyDir=new File(baseDir,keyDirName);
                  File keyFile=new File(keyDir,keyFileName);
               
                  // Delete the files, then the directories.
                  dataFile.delete();
                  keyFile.delete();
                  dataDir.delete();
                  keyDir.delete();
               }
               catch(Exception x1) { }
            }
            
            userName=null;
            key.loadSettings(defaultKey);
            isUnregistered=true;
         }
         else
         {
            // User declined to continue.
            try { if(listener!=null) listener.terminate(); } catch(Exception x1) { }
            return;
         }
      }
      
      // Update the statuses.
      result0=getSlotStatus(0);
      result1=getSlotStatus(1);
      result2=getSlotStatus(2);
      result3=getSlotStatus(3);
      result4=getSlotStatus(4);
      result5=getSlotStatus(5);
   }

   
   
   /**
    * Returns the status of a channel: statusCheck for modes 1
    * and 2, statusError for mode 3, and seedA if the channel
    * may not be used or the status values are inconsistent.
    */
   public static int getSlotStatus(int row)
   { 
      try
      {
         if(row<0 || row>=rowCount)
            return seedA;
         
         // Do not allow access if the key's volume is too low.
         if(key==null
            || key.getVolume()<minVersion)
         {
            return seedA;
         }

         // Verify the expiration date of the channel.
         int tone=key.getChannelTone(row);
         if(tone>=0)
         {
            ChannelInfo cd=key.getChannelInfo(tone);
            if(isExpired(cd))
               return seedA;
         }

         // The status values must be consistent.
         if(statusCheck!=statusError+seedA+checkOffset)
            return seedA;
         
         switch(key.getChannelMode(row))
         {
         case 1:
         case 2:
            return statusCheck;

         case 3:
            return statusError;
         }
         return seedA;
      }
      catch(Throwable t)
      {
         return seedA;
      }      
   }
   

   /**
    * Displays the current registration status and prompts to upgrade
    * or register the current key.   Returns true if a new key
    * was installed.
    */
   public static boolean registerInteractively()
   {
      if(!canPrompt)
         return false;
      
      boolean saved=false;

      while(!showStatusDialog())
      {
         if(upgradeKey())
            saved=true;
         else
            break;
      }
      
      return saved;
   }
   
   
   /**
    * Upgrades the key.  Returns true if the operation is successful.
    */
   public static boolean upgradeKey()
   {
      // Reprompt for a new key
      if(canPrompt && hasBaseDir)
      {
         try
         {
            Vector lic=promptForKey();
            if(lic==null)
            {
               return false;
            }
            else
            {
               key.loadSettings((String)(lic.elementAt(0)));
               userName=(String)(lic.elementAt(1));
               daysLeft=key.getTimeOffset();
               isUnregistered=false;
               
               if(daysLeft==0 || daysLeft==101 || upgraded)
                  ;
               else if(verifyLicense(
                  (String)(lic.elementAt(0)),daysLeft))
               {
                  upgraded=true;
               }
               else
               {
                  userName=null;
                  key.loadSettings(defaultKey);
                  isUnregistered=true;
               }
               handleStatus();
            }
         }
         catch(Exception x)
         {
            return false;
         }
         return true;
      }
      return false;
   }

   
   // ==========================================================================
   // The following static methods and members of the class decode the
   // strings used by the LicenseManager class and load the resource class.
   // ==========================================================================
   
   
   /**
    * Loads a class by name.
    */
   static Class loadClass(String name)
   {
      try
      {
         return Class.forName(name);
      }
      catch(ClassNotFoundException x1)
      {
         throw new NoClassDefFoundError(x1.getMessage());
      }
   }
   
   
   /**
    * Converts an encoded string to characters, flipping
    * the first character of a one-character string.
    */
   private static char[] xorFirstChar(String s)
   {
      char[] ch=s.toCharArray();
      if(ch.length>=2)
         return ch;

      // An empty string never leaves this loop.
      while(ch.length==0)
         ;
      ch[0]^=95;

      return ch;
   }

   
   /**
    * Decodes the characters into an interned string.
    */
   private static String decodeString(char[] p)
   {
      int j=0;
      do
      {
         switch(j%5)
         {
            case 0:  p[j]^=30; break;
            case 1:  p[j]^=52; break;
            case 2:  p[j]^=85; break;
            case 3:  p[j]^=108; break;
            default: p[j]^=95;
         }
         ++j;
      }
      while(j<p.length);
      return (new String(p)).intern();
   }
   
   
   
   // Lookup table used to construct strings.  The elements
   // of this array are stored encoded and decoded when the
   // class is loaded.
   private static String[] lookupKeys={
      decodeString(xorFirstChar("")),    //  [0] 
      decodeString(xorFirstChar("")),    //  [1] 
      decodeString(xorFirstChar("")),    //  [2] 
      decodeString(xorFirstChar("")),    //  [3] 
      decodeString(xorFirstChar("")),    //  [4] 
      decodeString(xorFirstChar("")),    //  [5] 
      decodeString(xorFirstChar("")),    //  [6] 
      decodeString(xorFirstChar("")),    //  [7] 
      decodeString(xorFirstChar("")),    //  [8]
      decodeString(xorFirstChar("")),    //  [9]
      decodeString(xorFirstChar("")),   // [10]
      decodeString(xorFirstChar("")),   // [11]
      decodeString(xorFirstChar("")),   // [12]
      decodeString(xorFirstChar("")),   // [13]
      decodeString(xorFirstChar("")),   // [14]
      decodeString(xorFirstChar("")),   // [15]
      decodeString(xorFirstChar("")),   // [16]
      decodeString(xorFirstChar("")),   // [17]
      decodeString(xorFirstChar("")),   // [18]
      decodeString(xorFirstChar("")),   // [19]
      decodeString(xorFirstChar("")),   // [20]
      decodeString(xorFirstChar("")),   // [21]
      decodeString(xorFirstChar("")),   // [22]
      decodeString(xorFirstChar("")),   // [23]
      decodeString(xorFirstChar("")),   // [24]
      decodeString(xorFirstChar("")),   // [25]
      decodeString(xorFirstChar("")),   // [26]
      decodeString(xorFirstChar("")),   // [27]
      decodeString(xorFirstChar("")),   // [28]
      decodeString(xorFirstChar("")),   // [29]
      decodeString(xorFirstChar("")),   // [30]
      decodeString(xorFirstChar("")),   // [31]
      decodeString(xorFirstChar("")),   // [32]
      decodeString(xorFirstChar("")),   // [33]
      decodeString(xorFirstChar("")),   // [34]
      decodeString(xorFirstChar("")),   // [35]
      decodeString(xorFirstChar("")),   // [36]
      decodeString(xorFirstChar("")),   // [37]
      decodeString(xorFirstChar("")),   // [38]
      decodeString(xorFirstChar("")),   // [39]
      decodeString(xorFirstChar("")),   // [40]
      decodeString(xorFirstChar("")),   // [41]
      decodeString(xorFirstChar("")),   // [42]
      decodeString(xorFirstChar("")),   // [43]
      decodeString(xorFirstChar("")),    // [44]
   };
   
   
   
   /**
    * Static initializer, which chooses the random status
    * values and sets the decoded names and messages.
    */
   static
   {
      RandomGenerator gen=new RandomGenerator();
      seedA=(int)(gen.nextDouble()*100000)+1;
      statusError=(int)(gen.nextDouble()*100000)+1;
      while(statusError==seedA)
         statusError=(int)(gen.nextDouble()*100000)+1;
      
      checkOffset=(int)(gen.nextDouble()*100000)+1;
      statusCheck=(int)(seedA+statusError+checkOffset);
      
      result0=seedA;
      result1=seedA;
      result2=seedA;
      result3=seedA;
      result4=seedA;
      result5=seedA;
      
      defaultKey
         = decodeString(xorFirstChar(""));
      
      userName=null;
      key=new DeviceSettings();
      baseDir=null;
      
      dataDirName
         = decodeString(xorFirstChar(""));
      dataFileName
         = decodeString(xorFirstChar(""));
      keyDirName
         = decodeString(xorFirstChar(""));
      keyFileName
         = decodeString(xorFirstChar(""));
      
      hasBaseDir=false;
      canPrompt=true;
      allowRegister=true;
      appTitle="";
      listener=null;
      
      rowNames=new String[] { null, null, null, null, null, null };
      rowCount=0;
      rowValues=new String[] { null, null, null, null };
      minVersion=0;
      daysLeft=0;
      upgraded=false;      
      expectedCode=-1;
      isUnregistered=true;
      
      messages=ResourceBundle.getBundle(
         decodeString(xorFirstChar("")),
         Locale.getDefault());

      rowValues[0]=messages.getString(
         decodeString(xorFirstChar("")));
      rowValues[1]=messages.getString(
         decodeString(xorFirstChar("")));
      rowValues[2]=messages.getString(
         decodeString(xorFirstChar("")));
      rowValues[3]=messages.getString(
         decodeString(xorFirstChar("")));
      
      running=false;
   }


   static Class resourceClass;
   
   
   // Public flag; not read by this class.
   public static boolean flowFlag;
   
}
