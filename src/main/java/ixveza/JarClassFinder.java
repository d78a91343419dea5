/*
 * Finds jar files in a directory, adds each one to the plugin's own URLClassLoader through a
 * reflectively opened method, and loads at most one class from each jar that is assignable to a
 * requested type. The constructor must run first: it captures the loader, looks up the method and
 * publishes the static instance. That instance is reset to null if the lookup fails. The file
 * suffixes, the method name and the messages all come from a string table that is built when the
 * class is initialized.
 */
package ixveza;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;

public class JarClassFinder {

	/**
	 * Stays null before construction, and also after a failed method lookup.
	 */
	private static JarClassFinder instance;

	private URLClassLoader loader;            
	private Method addUrlMethod;

	private final static String[] strings;

	public JarClassFinder(AntiAura plugin) {
		instance = this;
		
		// The cast requires the plugin's class loader to be a URLClassLoader; a ClassCastException
		// here is outside the try and escapes the constructor.
		loader = (URLClassLoader) plugin.getClass().getClassLoader();
		try{
			addUrlMethod = URLClassLoader.class.getDeclaredMethod(strings[4], URL.class);
			addUrlMethod.setAccessible(true);  
		} catch(Exception e){
			instance = null;
			plugin.getLogger().log(Level.SEVERE, strings[0],  e);
		}
	}
	
	public static JarClassFinder getInstance(){
		return instance;
	}
	
	public URLClassLoader getLoader(){
		return loader;
	}
	
	public Collection loadClasses(File path, Class clazz)
		      throws IOException {
		
		List<File> jars = new LinkedList<File>();
		// The path must be a listable directory, because list() returns null otherwise.
		for(String file : path.list())
			if(file.toLowerCase().endsWith(strings[1]))
				jars.add(new File(path, file));
		
	    Collection classes = new LinkedList();
	    
	    // A jar whose URL cannot be added is skipped, and the remaining jars are still scanned.
	    for(File file : jars){
		      try {
		        addUrl(file.toURI().toURL());
		      } catch (IOException e) {
		        e.printStackTrace();
		        continue;
		      }
		      // Any of the caught exceptions ends the scan of this jar only; its trace is printed
		      // and the next jar follows.
		      try (JarFile jarFile = new JarFile(file)) {
		        for (Enumeration entries = jarFile.entries(); entries.hasMoreElements(); ) {
		          JarEntry entry = (JarEntry)entries.nextElement();
		          if (!entry.getName().endsWith(strings[2])) continue;
		          String className = entry.getName().replace("", "").replace("", "").substring(0, entry.getName().lastIndexOf(""));

		          ClassLoader classloader = loader;

		          // Passing true runs the static initializer of every class inspected here,
		          // including classes that then fail the type test.
		          Class oneClass = Class.forName(ClassNameResolver.resolve(className), true, classloader);
		          if (!clazz.isAssignableFrom(oneClass)) continue;
		          classes.add(oneClass);
		          // only the first matching class of each jar is loaded
		          break;
				}
		      }
		      catch (IllegalArgumentException e) {
		        e.printStackTrace();
		      } catch (ClassNotFoundException e) {
		        e.printStackTrace();
		      }
		      catch (IOException e) {
		    	  e.printStackTrace();
		      }
	    }
	    return classes;
	  }
	
	
	private void addUrl(URL url) throws IOException {
		try {
			addUrlMethod.setAccessible(true);
			addUrlMethod.invoke(loader, url);
		} catch (Exception e) {
			// Wrapping reflection failures as IOException lets loadClasses skip the jar in the
			// same way it handles URL errors.
			throw new IOException(strings[3], e);
		}
	}

	// Decodes the obfuscated string table: two blobs of length-prefixed chunks, each XORed with its own key
	static 
	{
		String[] decoded = new String[5];
		int count = 0;
		String in = "";
		int len = "".length();
		char currentChar = 'A';
		int index = -1;
		int trueKey = 109;
		boolean lastPart = false;
		while (true)
		{
			index++;
			// currentChar is used as the chunk length, so each chunk takes that many characters
			// after the length character.
			char[] chars = in.substring(index, index + currentChar).toCharArray();
			int i = 0;
			do
			{
				int currentKey;
				switch (i % 7)
				{
				case 0:
					currentKey = 1;
					break;

				case 1:
					currentKey = 76;
					break;

				case 2:
					currentKey = 13;
					break;

				case 3:
					currentKey = 88;
					break;

				case 4:
					currentKey = 106;
					break;

				case 5:
					currentKey = 18;
					break;

				default:
					currentKey = 124;
					break;
				}
				// For example, position 8 selects case 1, key 76, which combined with trueKey 109
				// gives an XOR of 33.
				chars[i] = (char)(chars[i] ^ (trueKey ^ currentKey));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			index += currentChar;
			// The character right after a chunk gives the length of the next chunk.
			if (index < len)
			{
				currentChar = in.charAt(index);
				continue;
			}
			// Once the first blob is used up, the second is set up with its own key and first
			// length, and the loop stops after the second blob.
			if (lastPart)
				break;
			in = "";
			len = "".length();
			currentChar = '\u001f';
			index = -1;
			trueKey = 66;
			lastPart = true;
		}
		strings = decoded;
	}

}
