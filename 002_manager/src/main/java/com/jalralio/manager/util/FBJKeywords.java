/*
 * Scans SQL text with a small state machine and reports where keywords occur, skipping text inside
 * single or double quotes. Keywords are the keys of the FBJKeywords resource bundle, copied into a
 * shared vector on the first call. The result is a vector of two-element vectors, each holding a
 * start offset and a length.
 */
package com.jalralio.manager.util;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class FBJKeywords {
  static final int SQL92KeywordDoneParserState = 0;
  static final int SQL92KeywordDefaultState = 1;
  static final int SQL92KeywordReadDoubleQuotedStringState = 2;
  static final int SQL92KeywordReadSingleQuotedStringState = 3;
  static final int SQL92KeywordReadWhitespaceState = 4;
  static final int SQL92KeywordReadWordBreakState = 5;
  static final int SQL92KeywordReadWordState = 6;
  @SuppressWarnings({ "unchecked", "deprecation" })
  static ResourceBundle keywordsBundle = ResourceBundle.getBundle(
    "FBJKeywords", Locale.getDefault());
  @SuppressWarnings("unchecked")
  static Enumeration keys = keywordsBundle.getKeys();
  @SuppressWarnings("unchecked")
  static Vector keywords = new Vector();

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static Vector getKeywordRanges(String sql) {
    int sqlState;
    int endIndex, nextIndex, startIndex;
    char c;

    if (keywords.size() == 0) 
      while (keys.hasMoreElements())
        keywords.add((String)keys.nextElement());
    
    Vector ranges = new Vector();
    sqlState = SQL92KeywordDefaultState;
    startIndex = 0;
    endIndex = sql.length();

    SQL92ParserStateMachine:
    while (sqlState != SQL92KeywordDoneParserState) {
      // The loop ends when startIndex reaches endIndex; empty input returns an empty vector at
      // once.
      if (startIndex == endIndex)
        break;
    
      switch (sqlState) {        
        // The default state classifies the current character without consuming it; the state it
        // picks does the consuming.
        case SQL92KeywordDefaultState:
            c = sql.charAt(startIndex);
          if (c == '\"')
              sqlState = SQL92KeywordReadDoubleQuotedStringState;
          else if (c == '\'')
              sqlState = SQL92KeywordReadSingleQuotedStringState;
          else if (Character.isWhitespace(c))
              sqlState = SQL92KeywordReadWhitespaceState;
          else if (Character.isLetterOrDigit(c) || c == '_')
              sqlState = SQL92KeywordReadWordState;
            else 
              sqlState = SQL92KeywordReadWordBreakState;
          break;
  
        // Any other character, such as a comma or a parenthesis, is skipped on its own.
        case SQL92KeywordReadWordBreakState:
          startIndex++;
          sqlState = SQL92KeywordDefaultState;
          break;
          
        case SQL92KeywordReadWhitespaceState:
          while (startIndex < endIndex && Character.isWhitespace(sql.charAt(startIndex)))
            startIndex++;
          sqlState = SQL92KeywordDefaultState;
          break;
  
        // Skips up to the next double quote; if none follows, scanning resumes just after the
        // opening quote.
        case SQL92KeywordReadDoubleQuotedStringState:
            startIndex++;
            nextIndex = sql.indexOf("\"", startIndex);
          if (nextIndex == -1) {
            sqlState = SQL92KeywordDefaultState;
            break;
          }
          startIndex = nextIndex + 1;
          sqlState = SQL92KeywordDefaultState;
          break;
  
        // A doubled single quote inside a literal continues the literal, so 'it''s' is skipped
        // whole; an unclosed literal resumes scanning just after its opening quote.
        case SQL92KeywordReadSingleQuotedStringState:
          for (;;) {
            startIndex++;
  
            nextIndex = sql.indexOf("'", startIndex);
            if (nextIndex == -1) {
              sqlState = SQL92KeywordDefaultState;
              continue SQL92ParserStateMachine;
            }
  
            startIndex = nextIndex + 1;
            if (startIndex < endIndex && sql.charAt(startIndex) == '\'')
              continue;
            break;
          }
          sqlState = SQL92KeywordDefaultState;
          break;
  
        case SQL92KeywordReadWordState:
          int tokenStart = startIndex;
        
          while (startIndex < endIndex && 
            (Character.isLetterOrDigit(sql.charAt(startIndex)) || sql.charAt(startIndex) == '_')) 
            startIndex++;
          int tokenEnd = startIndex;
          String token = sql.substring(tokenStart, tokenEnd);
          // Matching uses the upper-cased token, so only upper-case bundle keys can match; a word
          // is any run of letters, digits and underscores, for example my_col2.
          if (keywords.contains(token.toUpperCase())) {
            Vector v = new Vector();
            v.add(new Integer(tokenStart));
            v.add(new Integer(tokenEnd - tokenStart));
            ranges.add(v);
          }
          
          sqlState = SQL92KeywordDefaultState;
          break;
      }
    }
    return ranges;
  }
}
