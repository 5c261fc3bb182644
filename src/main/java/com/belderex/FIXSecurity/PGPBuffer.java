/*
 * Encrypts and decrypts PGP text with Cryptix key rings, and falls back to an external PGP program
 * when the in-process call throws. The constructor loads a secret and a public key ring from the
 * working directory and merges them into a KeyGlob for Decrypt, while Encrypt reads keys from the
 * rings by sender and receiver ID. Each fallback writes the message to a file, starts a process
 * held in the static field p, and uses two threads to copy its error and output streams to files.
 * It then polls for the result file until its size stops changing, reads the file as ISO-8859-1
 * and deletes the work files. Because p is static, a fallback from any instance first waits for
 * the process the previous one left there.
 */
package com.belderex.FIXSecurity;

import cryptix.pgp.ArmouredMessage;
import cryptix.pgp.DecryptException;
import cryptix.pgp.FormatException;
import cryptix.pgp.InvalidChecksumException;
import cryptix.pgp.KeyGlob;
import cryptix.pgp.Passphrase;
import cryptix.pgp.PublicKeyRing;
import cryptix.pgp.SecretKeyRing;
import cryptix.security.rsa.PublicKey;
import cryptix.security.rsa.SecretKey;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;
import java.util.Vector;

class PGPBuffer 
{
	private SecretKeyRing skr;
	private PublicKeyRing pkr;
	private KeyGlob       kg;
	/**
	 * The Cryptix calls use this object, while the String copy in Passphrase is put into the
	 * external command line.
	 */
	private Passphrase    passphrase;
	private String		  Sender;
	private String		  Receiver;
	private String		  Passphrase;
	
	/**
	 * Both drain threads read p when they run, so they see whichever process the latest fallback
	 * stored here.
	 */
	static Process p;
	
  public PGPBuffer(String pass, String sender, String receiver)  throws IOException
  {
  	// Three name pairs are tried in turn: lower-case .pgp, upper-case .PGP, then .skr/.pkr. If all
  	// three fail, skr and pkr stay null and the empty catch hides the error.
  	try
  	{
	    	skr = new SecretKeyRing( System.getProperty("user.dir") + System.getProperty("file.separator") + "secring.pgp");
	    	pkr = new PublicKeyRing( System.getProperty("user.dir") + System.getProperty("file.separator") + "pubring.pgp");
  	}
  	catch (Exception exce1)
  	{
  		try
  		{
	    	skr = new SecretKeyRing( System.getProperty("user.dir") + System.getProperty("file.separator") + "SECRING.PGP");
	    	pkr = new PublicKeyRing( System.getProperty("user.dir") + System.getProperty("file.separator") + "PUBRING.PGP");
  		}
  		catch (Exception exce2)
  		{
  			try
  			{
		    	skr = new SecretKeyRing( System.getProperty("user.dir") + System.getProperty("file.separator") + "secring.skr");
		    	pkr = new PublicKeyRing( System.getProperty("user.dir") + System.getProperty("file.separator") + "pubring.pkr");
  			}
  			catch (Exception exce3)
  			{
  			}
  		}
  	}
    // Decrypt hands this glob to ArmouredMessage, so keys from either ring can be looked up.
    kg = new KeyGlob();
    kg.addKeyRing(skr);
    kg.addKeyRing(pkr);
    
    passphrase = new Passphrase(pass);
    Passphrase = new String(pass);
    Sender     = new String(sender);
    Receiver   = new String(receiver);
  }
  
  
  /**
   * Normalises the line breaks, then decrypts with Cryptix. Any exception there switches to the
   * external program, and only a failure in that path reaches the caller, as a DecryptException
   * carrying the first exception's text.
   */
  public String Decrypt(String msg) throws    IOException,
  											InterruptedException,
  											DecryptException,
  											InvalidChecksumException,
  											FormatException,
  											MessageNotAuthenticatedException
  {
  	try
  	{
      msg = adjustMessage(msg);
      ArmouredMessage amsg = new ArmouredMessage(msg, kg, passphrase);
      return(amsg.plaintext());
  	}
    catch (Exception e)
    {try {
	    	File f;
	    	FileWriter bw;
		    //-1- write message to the input file
	    	f = new File("");
			f.delete();
			bw = new FileWriter("");
			// Each line is trimmed and written with a CRLF ending. Fully empty lines disappear,
			// because StringTokenizer skips consecutive delimiters.
			StringTokenizer st = new StringTokenizer(msg,"\n");
			while (st.hasMoreTokens())
			{
				bw.write(st.nextToken().trim());
				bw.write("\r\n");
			}
			bw.flush();
			bw.close();
			  //-2- delete out1 file
			f = new File("out1");
			f.delete();
		      //-3- run the external process
			if(p!=null)
			{
				// Runs share the same work file names, so the process left by an earlier run must
				// finish first.
				p.waitFor();
			}
			// The java.shell property chooses between an argument-array exec and a single command
			// string.
			if (System.getProperty("java.shell")!=null && System.getProperty("java.shell").equals(""))
			{
			p = Runtime.getRuntime().exec(new String[]{
					"",
					"",
					""+Passphrase+""});
			}
			else
			{
				p = Runtime.getRuntime().exec(""+Passphrase+"");
			}
			// Copies stderr byte by byte into error1, sleeping 300 ms while nothing is available
			// and the process is alive. Draining keeps the child from blocking on a full pipe. At
			// end of stream readByte throws, which closes the file and ends the thread.
			Thread thread =new Thread()
			{			
				public void run() 
				{
					try
					{
						DataInputStream dis = 
							new DataInputStream (p.getErrorStream());
						BufferedWriter bw = new BufferedWriter (new FileWriter("error1"));
						while (true)
						{
							try
							{
							if(dis.available()==0 && p.isAlive())
							Thread.sleep(300);
							else
							{
								bw.write(String.valueOf((char)dis.readByte()));
								bw.flush();
							}

							}
							catch (Exception e)
							{
								bw.close();
								return;
							}
							
						}
					}
					catch (Exception ioe)
					{
						ioe.printStackTrace();
					}
				}
			};
			//4_1_ add output
			Thread threadout =new Thread()
			{			
				public void run() 
				{
					try
					{
						DataInputStream dis = 
							new DataInputStream (p.getInputStream());
						BufferedWriter bw = new BufferedWriter (new FileWriter("output1"));
						while (true)
						{
							try
							{
								if(dis.available()==0 && p.isAlive())
								Thread.sleep(300);
								else
								{
									bw.write(String.valueOf((char)dis.readByte()));
									bw.flush();
								}
							}
							catch (Exception e)
							{
								bw.close();
								return;
							}
							
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};
			thread.start();
			threadout.start();
			// After exit it waits 600 ms, then polls every 300 ms for out1 to exist and then to be
			// non-empty. Both loops share one counter, so there are at most 100 polls, about 30 s,
			// in total.
			p.waitFor();
			Thread.sleep(600);
			f = new File("out1");
			int waited=0;//about 30 s at most
			while (!f.exists() && waited++<100)//file doesn't exist yet
			{
				Thread.sleep(300);
			}
			while (f.length()<=0 && waited++<100)
			{
				Thread.sleep(300);
			}
			if (f.length()<=0) throw new IOException("No output from the external PGP");
			long old=0;
			// No real output is expected to reach this size, so the loop runs at least twice. With
			// a 500-byte file, the first pass sets old to 99999999 and lng to 500, the second sets
			// both to 500, and it ends after about 2 s.
			long lng =99999999;
			
			// wait until the file size stops changing
			while(old!=lng)
			{
				old=lng; 
				lng=f.length();
				Thread.sleep(1000);
			}
			FileInputStream fis = new FileInputStream(f);
			// The buffer is sized to the settled file length.
			byte[] buff = new byte[(int)f.length()];
			fis.read(buff);
			fis.close();
			f = new File("out1");
			f.delete();
			f = new File("");
			f.delete();
			f = new File("output1");
			f.delete();
			f = new File("error1");
			f.delete();
			// ISO-8859-1 maps each byte to one char, so the bytes keep their values in the string.
			String tmp = new String(buff,"8859_1");
 			return(tmp.substring(0,tmp.lastIndexOf("")+1));
    }
    catch (Exception ex)
    {
    	ex.printStackTrace();
    	// The message carries e, the Cryptix failure, not ex.
    	throw new DecryptException("Couldn't decrypt the message: "+e);
    }

    }
  }
  
  /**
   * Needs the sender's secret key, unlocked with the passphrase, even when signPGP is false, plus
   * the receiver's public key. It signs only when signPGP is true. A missing key throws inside the
   * try, so it too leads to the external fallback, whose own failure surfaces as IOException.
   */
  public String Encrypt(String message,boolean signPGP) throws    IOException, 
															InterruptedException,
															DecryptException,
															KeyNotFoundException
  {	  	try
    	{
    		SecretKey sk = skr.getKey(Sender,passphrase);
    		if (sk == null)
    		{
    			throw new KeyNotFoundException("Couldn't find key for "+Sender);
    		}
    	    PublicKey  pk = pkr.getKey(Receiver);
    	    if (pk==null)
    	    {
    	    	throw new KeyNotFoundException("Couldn't find key for "+Receiver);
    	    }
    		
    	    // The recipient list holds just the receiver's key.
    	    Vector ev = new Vector();
    	    ev.addElement(pk);
    	    
    	    ArmouredMessage amsg;
    	    if (signPGP == true)
    	    	amsg = new ArmouredMessage(message, sk,ev);
    	    else
    	    	amsg = new ArmouredMessage(message, null,ev);
    		return(amsg.ciphertext());
    	}
        catch (Exception e)
        {
        	try {
		    	File f;
		    	FileWriter bw;
			    //-1- write message to the input file
		    	f = new File("");
		    	f.delete();
		    	
		    	bw = new FileWriter("");
		    	// Unlike Decrypt, the text is written as given, without line normalisation.
		    	bw.write(message);
		    	bw.flush();
		    	bw.close();
				  //-2- delete previous result file
				f = new File("");
				f.delete();
			      //-3- run the external process
				if(p!=null)
				{
					p.waitFor();
				}
				
					
				// The passphrase and receiver are put into the command, and the sender too when
				// signing.
				if (System.getProperty("java.shell")!=null && System.getProperty("java.shell").equals(""))
				{
					if (signPGP == true)
						p = Runtime.getRuntime().exec(new String[]{
								"",
								"",
								""+Passphrase+""+Receiver+""+Sender+""});
					else
						p = Runtime.getRuntime().exec(new String[]{
								"",
								"",
								""+Passphrase+""+Receiver+""});
				}
				else
				{
					if (signPGP == true)
						p = Runtime.getRuntime().exec(""+Passphrase+""+Receiver+""+Sender+"");
						else
						p = Runtime.getRuntime().exec(""+Passphrase+""+Receiver+"");	
				}
				// Stream drainers as in Decrypt, writing to the files error and output.
				Thread thread =new Thread()
				{			
					public void run() 
					{
						try
						{
							DataInputStream dis = 
								new DataInputStream (p.getErrorStream());
							BufferedWriter bw = new BufferedWriter (new FileWriter("error"));
							while (true)
							{
								try
								{
									if(dis.available()==0 && p.isAlive())
									Thread.sleep(300);
									else
									{
										bw.write(String.valueOf((char)dis.readByte()));
										bw.flush();
									}
								}
								catch (Exception e)
								{
									bw.close();
									return;
								}
								
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				};
				//4_1_ add output
				Thread threadout =new Thread()
				{			
					public void run() 
					{
						try
						{
							DataInputStream dis = 
								new DataInputStream (p.getInputStream());
							BufferedWriter bw = new BufferedWriter (new FileWriter("output"));
							while (true)
							{
								try
								{
									if(dis.available()==0 && p.isAlive())
									Thread.sleep(300);
									else
									{
										bw.write(String.valueOf((char)dis.readByte()));
										bw.flush();
									}
								}
								catch (Exception e)
								{
									bw.close();
									return;
								}
								
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				};
				thread.start();
				threadout.start();
				// Same settle-and-read steps as in Decrypt: up to 100 polls of 300 ms for a
				// non-empty result, then checks one second apart until the size holds.
				p.waitFor();
				Thread.sleep(600);
				f = new File("");
				int waited=0;//about 30 s at most
				while (!f.exists() && waited++<100)//file doesn't exist yet
				{
					Thread.sleep(300);
				}
				while (f.length()<=0 && waited++<100)
				{
					Thread.sleep(300);
				}
				if (f.length()<=0) throw new IOException("No output from the external PGP");
				long old=0;
				long lng =99999999;
				
				// wait until the file size stops changing
				while(old!=lng)
				{
					old=lng; 
					lng=f.length();
					Thread.sleep(1000);
				}
				FileInputStream fis = new FileInputStream(f);
				byte[] buff = new byte[(int)f.length()];
				fis.read(buff);
				fis.close();
				f = new File("");
				f.delete();
				f = new File("");
				f.delete();
				f = new File("output");
				f.delete();
				f = new File("error");
				f.delete();
				// The result is returned whole as ISO-8859-1 text.
				return(new String(buff,"8859_1"));
		  }
	      catch (Exception ex)
	      {
	    	  ex.printStackTrace();
	    	  throw new IOException("Couldn't encrypt the message: "+e);
	      }
      }
  }
  
  
  /**
   * Trims every line and rejoins the lines with CRLF. A blank line first trims the text built so
   * far, then adds CRLF twice, so runs of blank lines collapse to one. For "a \n\n\nb", both
   * blanks leave "a\r\n\r\n", then "b\r\n" is added, and the final trim gives "a\r\n\r\nb". On an
   * exception the input comes back unchanged.
   */
  private String adjustMessage(String str)
  {
	  try
	  {
		  BufferedReader br= new BufferedReader(new StringReader(str));
		  String  line = null;
		  String result = new String();
		  line = br.readLine();
		  while (line != null)
		  {
			  if (line.trim().equals(""))
			  {
				  result = result.trim()+"\r\n";
				  result = result +"\r\n";
			  }
			  else
			  {
					  result = result +line.trim()+"\r\n";
			  }
			  line = br.readLine();
		  }
		  result = result.trim();
		  return(result);
	  }
	  catch (Exception e)
	  {
		  e.printStackTrace();
		  return(str);
	  }
  }
}
