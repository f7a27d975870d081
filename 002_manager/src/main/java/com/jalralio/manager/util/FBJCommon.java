/*
 * Static helpers shared by the manager's Swing code: they capitalize, unescape and parse strings,
 * compare values with null handling, hex-encode bytes, XOR-scramble text with the OS user name,
 * format durations and sizes with words from the application resource bundle, color SQL keywords
 * using ranges from FBJKeywords, and choose platform-dependent selection colors. All state lives
 * in static fields set once at class initialization, including the resource bundle, which is
 * copied from FBJManager.resbundle at that moment, so later reassignment there is not seen here.
 * The list renderers call setTableCellColors and setListCellColors to paint each cell.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class FBJCommon {
	
  /**
   * Key for encryptString; its characters are cycled over the input, so the result depends on
   * which OS account runs the program.
   */
  private static final String key = System.getProperty("user.name");
  /**
   * Platform is decided by a substring match on the lowercased os.name, so both flags could in
   * principle be true and isother is true only when neither matches.
   */
  private static final boolean ismac = (System.getProperty("os.name").toLowerCase().indexOf("mac")!=-1);
  private static final boolean iswin = (System.getProperty("os.name").toLowerCase().indexOf("win")!=-1);
  private static final int minute = 60;
  private static final int hour = 3600;			// 60*minute
  private static final int day = 86400;			// 24*hour
  private static final int kbyte = 1024; 		// 1k expressed in bytes
  private static final int mbyte = 1048576; 	// 1mb expressed in bytes
  private static final int gbyte = 1073741824;	// 1gb expressed in bytes
  private static ResourceBundle strings = FBJManager.resbundle;
  /**
   * On macOS fixed RGB values are used; elsewhere the look-and-feel default list selection color
   * is read from a throwaway JList during class initialization.
   */
  private static Color blue = ismac ? new Color(56, 117, 215) : new JList().getSelectionBackground();
  private static Color lightGray = ismac ? new Color(208, 208, 208) : Color.lightGray;
	
	/**
	 * Lowercases everything, then uppercases index 0 and each character after a space; "hELLO
	 * wORLD" becomes "Hello World", and an empty string skips the loop and returns "".
	 */
	public static String capitalizeString(String str) {
		// capitalizes every word in the string
		StringBuffer srtbuff = new StringBuffer(str.toLowerCase());
		int i = 0;
		while (i > -1 && i < srtbuff.length()) {
				srtbuff.replace(i, i+1, srtbuff.substring(i, i+1).toUpperCase());
				// When no further space exists indexOf yields -1, which is kept as -1 and ends the
				// loop.
				i = srtbuff.indexOf(" ", i+1);
				if (i != -1) i++;
		}
		return srtbuff.toString();
	}
	
	

	/**
	 * Casts both arguments to String, so sorting a collection holding other types throws
	 * ClassCastException.
	 */
	public static Comparator caseInsensitiveCompare = new Comparator() {
	  public int compare(Object lhs, Object rhs) {
	      return ((String)lhs).compareToIgnoreCase((String)rhs);
	  }
	};

	
	/**
	 * Turns every backslash-quote pair into a plain quote; each search restarts at the beginning,
	 * which is valid because the replacement shrinks the buffer.
	 */
	public static String unescapeQuote(String s) {
		StringBuffer newStringBuffer = new StringBuffer(s);
		int i = newStringBuffer.indexOf("\\\"");
		while (i > -1) {
		  newStringBuffer.replace(i, i+2, "\"");
		  i = newStringBuffer.indexOf("\\\"");
		}
		return newStringBuffer.toString();
	}
  
  public static void applyCodeStyles(StyledDocument doc, String text) {
    // Styles are registered by name on the document, so the later getStyle calls find the regular
    // and keyword styles added here.
    Style defStyle = doc.addStyle("regular", StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));
    StyleConstants.setForeground(doc.addStyle("keyword", defStyle), Color.blue);
    
    try {
      doc.insertString(doc.getLength(), text, doc.getStyle("regular"));
      Vector keywords = FBJKeywords.getKeywordRanges(text);
        
      for (int i=0;i<keywords.size();i++) {
      	Vector range = (Vector)keywords.get(i);
        Integer startPos = (Integer)range.get(0);
        Integer endPos = (Integer)range.get(1);
        // Each range is a two-element Vector of Integers whose second value is passed as the
        // length argument; any exception is swallowed, leaving whatever text was already inserted.
        doc.setCharacterAttributes(startPos.intValue(), endPos.intValue(), doc.getStyle("keyword"), true);
      }
    } catch (Exception e) { }
   
  }
	
	public static void applySQLHighlighting(JTextPane area) {

		StyledDocument doc = area.getStyledDocument();
		
		Style def, keyword;
	
		def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		keyword = doc.addStyle("blue", def);
		StyleConstants.setForeground(keyword, Color.blue);
		// Resets the whole document to the default style first, so keywords colored by an earlier
		// call lose their color when the preference is off or the text changed.
		doc.setCharacterAttributes(0, doc.getLength(), def, true);
		
		if (FBJManager.prefs.getHighlightSQL()) {
  		try {
	      Vector keywords = FBJKeywords.getKeywordRanges(doc.getText(0, doc.getLength()));      
  		    for (int i=0;i<keywords.size();i++) {
  		    	Vector range = (Vector)keywords.get(i);
  		        Integer startPos = (Integer)range.get(0);
  		        Integer endPos = (Integer)range.get(1);
  		        doc.setCharacterAttributes(startPos.intValue(), endPos.intValue(), keyword, true);
  		    }
  		} catch (Exception ex) { }
		}

	}
	
	/**
	 * Returns -1 for null or unparsable input, so a literal "-1" cannot be told apart from
	 * undefined.
	 */
	public static int getIntOrUndefined(String str) {
		if (str==null) return -1;
		int value = -1;
		try {
			value = Integer.parseInt(str);
		} catch (Exception e) {
		}
		return value;
	}
	/**
	 * str must be non-null because it is dereferenced first; other text is true only if it equals
	 * "true" ignoring case.
	 */
	public static boolean getBoolean(String str) {
		if (str.equalsIgnoreCase("NO")) return false;
		if (str.equalsIgnoreCase("YES")) return true;

		return Boolean.valueOf(str).booleanValue();
		
	}
	/**
	 * Two nulls match, one null never matches, otherwise the result comes from obj1.equals.
	 */
	public static boolean compareObjects(Object obj1, Object obj2) {
		boolean match = false;
		if (obj1!=null) {
			if (obj2!=null) {
				// both objects not null until now...
				match = obj1.equals(obj2);
			} 
		} else {
			if (obj2==null) {
				// object 1 is null but object 2 is null too...
				match = true;
			} 
		}
		return match;
	}

	/**
	 * Null input gives null, and any read failure is also turned into null.
	 */
	public static String bytesToHexString(byte[] bytes) {
		String hexstring = null;
		try {
			if (bytes==null) return null;
			hexstring = streamToHexString(new ByteArrayInputStream(bytes)); 
		} catch (Exception e) {
		}
		return hexstring;
	}

	public static String streamToHexString(InputStream instream) throws java.io.IOException {
	  try {
			char[] hexDigit = {
		    	'0', '1', '2', '3', '4', '5', '6', '7',
		    	'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
			};
			StringBuffer buf = new StringBuffer();
			int i = 0;
			while ((i = instream.read()) >= 0) {
				// High nibble first, lowercase: byte 0xAB (171) gives 171>>4=10 'a' then 171&15=11
				// 'b'.
				buf.append(hexDigit[(i >> 4) & 0x0f]);
				buf.append(hexDigit[i & 0x0f]);
			}
			return buf.toString();
  		} catch (Exception e) {
		    throw new java.io.IOException(e.getMessage());
		}
	}
	
  /**
   * Each character is XORed with the key character at the same position modulo the key length;
   * applying it twice restores the input, which is why decryptString just calls it.
   */
  public static String encryptString(String str) {
	  StringBuffer strBuff = new StringBuffer(str);
	  int strlen = str.length();
	  int keylen = key.length();
	  int intScan=0;
	  int intKey=0;
	  while (intScan < strlen) {
		  if (intKey >= keylen) intKey = 0;
		  strBuff.setCharAt(intScan, (char)(str.charAt(intScan) ^ key.charAt(intKey)));
		  intScan++; intKey++;
	  }
	  return strBuff.toString();
  }
  
  public static String decryptString(String str) {
	  return encryptString(str);
  }
	
	/**
	 * Text that does not parse as a number is returned unchanged.
	 */
	public static String formatTime(String str) {
	  String seconds = str;
	  try {
			seconds = formatTime((new Double(str)).doubleValue());
		} catch (Exception e) {
			// noap - just return seconds w/o parsing
		}
	  return seconds;
	}

	/**
	 * Seconds under a minute are dropped: 90061 gives "1 day ", remainder 3661 gives "1 hour ",
	 * remainder 61 gives "1 minute"; 7200 gives "2 hours " with a trailing space.
	 */
	public static String formatTime(double seconds) {
	  String strTime = "";
	  if (seconds < 60) {
		  strTime = strings.getString("lessThanAMinute");
	  } else {
		if (seconds >= day) {
			int value = ((int)seconds)/day;
			strTime = value + " " + (value == 1 ? strings.getString("day") : strings.getString("days")) + " ";
			seconds = seconds - (value * day);
		}
		if (seconds >= hour) {
			int value = ((int)seconds)/hour;
			strTime = strTime + value + " " + (value == 1 ? strings.getString("hour") : strings.getString("hours")) + " ";
			seconds = seconds - (value * hour);
		}
		if (seconds >= minute) {
			int value = ((int)seconds)/minute;
			strTime = strTime + value + " " + (value == 1 ? strings.getString("minute") : strings.getString("minutes")); 
		}
	  }
	  return strTime;
	}	
	
	/**
	 * Divides by the largest matching unit and truncates to one decimal: 1536 gives 1.5 kilobyte,
	 * 1048575 gives 1023.9 kilobyte.
	 */
	public static String formatBytes(long bytes) {
		
		String strBytes;
		if (bytes >= gbyte) {
			strBytes = new BigDecimal(bytes/(double)gbyte).setScale(1, BigDecimal.ROUND_DOWN) + " " + strings.getString("gigabyte");	
		} else if (bytes >= mbyte) { 
			strBytes = new BigDecimal(bytes/(double)mbyte).setScale(1, BigDecimal.ROUND_DOWN) + " " + strings.getString("megabyte");	
		} else if (bytes >= kbyte) { 
			strBytes = new BigDecimal(bytes/(double)kbyte).setScale(1, BigDecimal.ROUND_DOWN) + " " + strings.getString("kilobyte");	
		} else {
			strBytes = bytes + " " + strings.getString("bytes");
		}
		return strBytes;

	}
		
	public static boolean ismac() {return ismac;}
	public static boolean iswin() {return iswin;}
	public static boolean isother() { return (!ismac && !iswin); }
  
	public static void cancelDialogByEscapeKey(final JDialog dialog, final boolean disposeOnEscape) {
		String cancelName = "CANCEL_ACTION_KEY";
		//Cancel for data forms by Esc key
	    KeyStroke escKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
	    // Binding on the root pane for ancestor-of-focused makes Esc work wherever focus sits
	    // inside the dialog.
	    InputMap inputMap = dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	    inputMap.put(escKey, cancelName);
	    AbstractAction cancelAction = new AbstractAction() {
	    	// this is needed if we have a dialog open and press esc- just close the dialog.
			public void actionPerformed(ActionEvent e) {
				// Disposing releases the dialog's native resources, while hiding lets the caller
				// show the same dialog again.
				if (disposeOnEscape)
					dialog.dispose();
				else
					dialog.setVisible(false);
			}
	    };
	    dialog.getRootPane().getActionMap().put(cancelName, cancelAction);
	    
	}
  
  public static Color getSelectionBackground(boolean focus) {
  	return (focus ? blue : lightGray);
  }
  
  public static Color getSelectionForeground(boolean focus) {
  	return (focus ? Color.white : Color.black);
  }
  
	/**
	 * Unselected cells are always white on black text; selected cells use the platform colors,
	 * dimmed to gray when hasFocus is false.
	 */
	public static void setTableCellColors(Component component, boolean isSelected, boolean hasFocus) {
		if (isSelected) {
	    component.setBackground(getSelectionBackground(hasFocus));
	    component.setForeground(getSelectionForeground(hasFocus));
		} else {
			component.setBackground(java.awt.Color.white);
			component.setForeground(java.awt.Color.black);
		}
	}
  
	/**
	 * Follows the given list's own colors instead of the fixed platform colors.
	 */
	public static void setListCellColors(Component component, JList list, boolean isSelected) {
		if (isSelected) {
	    component.setBackground(list.getSelectionBackground());
	    component.setForeground(list.getSelectionForeground());
		} else {  
		  component.setBackground(list.getBackground());
		  component.setForeground(list.getForeground());
		}		
	}
}
