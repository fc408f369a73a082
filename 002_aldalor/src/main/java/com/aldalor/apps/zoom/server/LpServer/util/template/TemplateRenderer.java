/*
 * Merges a text template with string values and returns the result encoded in the locale's
 * charset. Inside <% and %>, a name is replaced by its value from tags, and IFDEF or IFNDEF name
 * blocks are kept or skipped by whether tags holds the name. A REPEAT block is captured and
 * replayed once per table of the next RepeatModel in options. processTemplate reads one character
 * at a time and keeps enclosing states on a stack.
 */
package com.aldalor.apps.zoom.server.LpServer.util.template;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.core.Assert;
import com.aldalor.apps.zoom.server.LpServer.core.events.cache.CacheController;
import com.aldalor.apps.zoom.server.LpServer.i18n.LocaleUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class TemplateRenderer
{
  private static final String MERGE_PREFIX = "MERGE:";
  /**
   * read() returning -1 at end of input casts to this value; it also terminates captured repeat
   * bodies.
   */
  private static final char EOF = 65535;
  private static final char TAG_OPEN = '<';
  private static final char TAG_CLOSE = '>';
  private static final char DIRECTIVE_MARK = '%';
  private static final String REPEAT_TAG = "REPEAT";
  private static final String END_REPEAT_TAG = "/REPEAT";
  private static final String IFDEF_TAG = "IFDEF";
  private static final String END_IFDEF_TAG = "/IFDEF";
  private static final String IFNDEF_TAG = "IFNDEF";
  private static final String END_IFNDEF_TAG = "/IFNDEF";
  private static final int STATE_CAPTURE = 1;
  private static final int STATE_OUTPUT = 2;
  private static final int STATE_REPEAT = 3;
  private static final int STATE_SKIP = 4;

  private static void writeEof(CharArrayWriter cw)
    throws IOException
  {
    cw.write(65535);
  }

  private static void processTemplate(int caller, BufferedReader input, Hashtable tags, BundleOptions options, BufferedWriter writer)
    throws IOException
  {
    // The replay of a repeat body passes 1, and top-level calls pass 0.
    Assert.assertTrue(caller < 2, "Repeat inside a repeat");

    int state = STATE_OUTPUT;
    Vector stack = new Vector();

    int depth = 0;
    // atom means a '<' was seen that may open a tag; putative means a '%' was seen inside a tag
    // that may close it.
    int atom = 0;
    int putative = 0;
    StringBuffer tag = null;
    CharArrayWriter cw = null;
    char c;
    do
    {
      c = (char)input.read();

      if ((state != STATE_CAPTURE) && (c == '<'))
      {
        if (atom != 0) emit(state, '<', tag, cw, writer);
        atom = 1; continue;
      }
      if (c == '%')
      {
        if (atom != 0)
        {
          // '<%' opens a tag, and the saved state returns when the tag closes.
          pushState(state, stack);
          state = STATE_CAPTURE;
          tag = new StringBuffer(20);
          atom = 0; continue;
        }
        if (state == STATE_CAPTURE) { putative = 1; continue; }
      }
      if ((putative != 0) && 
        (c == '>'))
      {
        putative = 0;
        String text = tag.toString();
        // Directives compare in upper case, while variable names keep their case.
        state = popState(stack, state);
        String uc_text = text.toUpperCase();
        // Conditionals met inside a repeat body are copied into it unevaluated, so each replay
        // tests them against that pass's table.
        if ((uc_text.startsWith("IFDEF")) && (state != STATE_REPEAT))
        {
          pushState(state, stack);
          // Skipped blocks stay skipped. The one character after the keyword is dropped, so "IFDEF
          // title" tests "title".
          if ((state != STATE_SKIP) && 
            (!tags.containsKey(text.substring("IFDEF".length() + 1).trim())))
            state = STATE_SKIP;
        }
        else
        {
          if (("/IFDEF".equals(uc_text)) && (state != STATE_REPEAT))
          {
            // Restores the state saved by the matching IFDEF.
            state = popState(stack, state);
          }
          else if ((uc_text.startsWith("IFNDEF")) && (state != STATE_REPEAT))
          {
            pushState(state, stack);
            if ((state != STATE_SKIP) && 
              (tags.containsKey(text.substring("IFNDEF".length() + 1).trim())))
              state = STATE_SKIP;
          }
          else
          {
            if (("/IFNDEF".equals(uc_text)) && (state != STATE_REPEAT))
            {
              state = popState(stack, state);
            }
            else
            {
              if ("REPEAT".equals(uc_text)) {
                cw = new CharArrayWriter();

                pushState(state, stack);
                state = STATE_REPEAT;
              } else {
                if ("/REPEAT".equals(uc_text))
                {
                  // The sentinel makes the replay stop at the end of the body.
                  writeEof(cw);
                  cw.close();

                  // The state saved at REPEAT tells whether the block sits in a skipped IFDEF or
                  // IFNDEF; a skipped block neither prints nor consumes a RepeatModel.
                  state = popState(stack, state);
                  if (state != STATE_SKIP)
                  {
                    BufferedReader capture = new BufferedReader(new CharArrayReader(cw.toCharArray()), cw.size());

                    // The mark limit covers the whole buffer, so reset can rewind after each full
                    // pass.
                    capture.mark(cw.size());

                    // Each rendered block takes the next model; for example, the second REPEAT
                    // uses the second model, and with none left the body prints nothing.
                    if ((options != null) && (options.hasMore())) {
                      RepeatModel variant = options.current();
                      while (variant.hasCurrent()) {
                        Hashtable layout = variant.currentTable();
                        capture.reset();
                        // Only this pass's table supplies values in the body; outer tags do not.
                        processTemplate(1, capture, layout, options, writer);
                        variant.advance();
                      }
                      options.advance();
                    }
                  }
                }
                else if (state == STATE_OUTPUT)
                {
                  // A name missing from tags prints nothing, and in skip state the tag is dropped.
                  writeVariable(text, tags, writer);
                }
                else if (state == STATE_REPEAT) {
                  // The tag is rebuilt verbatim so the replay parses it again.
                  writeChar('<', cw);
                  writeChar('%', cw);
                  writeString(text, cw);
                  writeChar('%', cw);
                  writeChar('>', cw);
                }
              }
            }
          }
        }
      } else {
        // A pending '%' or '<' that did not form a delimiter is written before this character.
        if (putative != 0)
        {
          putative = 0;
          emit(state, '%', tag, cw, writer);
        }
        if (atom != 0)
        {
          atom = 0;
          emit(state, '<', tag, cw, writer);
        }

        emit(state, c, tag, cw, writer);
      }
    }
    while (c != 65535);
  }

  /**
   * Flushing before taking the bytes makes sure buffered characters are included.
   */
  public static byte[] mergeReader(BufferedReader input, Locale locale, Hashtable tags, BundleOptions options)
    throws IOException, UnsupportedEncodingException
  {
    String charset = LocaleUtil.getCharsetName(locale);
    ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(bytesOut, charset));

    processTemplate(0, input, tags, options, writer);

    writer.flush();
    writer.close();
    bytesOut.close();
    return bytesOut.toByteArray();
  }

  /**
   * The loaded file is cached under "MERGE:" plus the path, so later calls skip the disk and keep
   * the charset of the first call's locale.
   */
  public static byte[] mergeFile(String filePath, Locale locale, Hashtable tags, BundleOptions options)
    throws IOException, FileNotFoundException, UnsupportedEncodingException
  {
    CacheController controller = ServerGateway.getCacheController();
    StringBuffer csb = new StringBuffer("MERGE:");
    csb.append(filePath);
    FileResource cache = (FileResource)controller.getCacheElement(csb.toString());
    if (cache == null) {
      cache = new FileResource(filePath, locale);
      controller.addElement(csb.toString(), cache);
    }
    return mergeReader(cache.asReader(), locale, tags, options);
  }

  /**
   * Decodes and re-encodes with the same locale charset.
   */
  public static byte[] mergeBytes(byte[] bytes, Locale locale, Hashtable tags, BundleOptions options)
    throws IOException, UnsupportedEncodingException
  {
    String charset = LocaleUtil.getCharsetName(locale);
    ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytes);
    InputStreamReader sr = new InputStreamReader(bytesIn, charset);

    return mergeReader(new BufferedReader(sr), locale, tags, options);
  }

  private static void writeVariable(String text, Hashtable tags, BufferedWriter writer)
    throws IOException
  {
    String record = (String)tags.get(text);
    if (record != null)
      writeString(record, writer);
  }

  /**
   * Drops the sentinel so it never reaches the output.
   */
  private static void writeChar(char c, Writer writer)
    throws IOException
  {
    if (c != '\uffff')
      writer.write(c);
  }

  private static void appendChar(char c, StringBuffer sb)
  {
    sb.append(c);
  }

  /**
   * The skip state matches no case, so its characters are dropped.
   */
  private static void emit(int state, char c, StringBuffer tag, CharArrayWriter cw, BufferedWriter writer)
    throws IOException
  {
    switch (state) {
    case STATE_CAPTURE:
      appendChar(c, tag);
      break;
    case STATE_OUTPUT:
      writeChar(c, writer);
      break;
    case STATE_REPEAT:
      writeChar(c, cw);
    }
  }

  private static void writeString(String str, Writer writer) throws IOException
  {
    writer.write(str); }

  /**
   * An empty stack returns def, so an unmatched closing tag keeps the current state.
   */
  private static int popState(Vector stack, int def) {
    if (stack.size() == 0) {
      return def;
    }
    Integer i = (Integer)stack.lastElement();
    stack.removeElementAt(stack.size() - 1);
    return i.intValue();
  }

  private static void pushState(int state, Vector stack) {
    stack.addElement(new Integer(state));
  }
}
