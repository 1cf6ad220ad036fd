/*
 * Turns characters into tokens for file parsers. set primes the look-ahead character; each scan
 * then leaves the next token in token, with its value in idValue or intValue, and expect checks
 * one token and moves on. The look-ahead ch is kept between calls, so scan must follow set.
 */
package com.garmefen.shared.io;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits a Reader into tokens: -1 end, -2 '=', -3 ',', -4 identifier (idValue), -5 number
 * (intValue), -6 ':'. Whitespace is skipped, and one character is always read ahead.
 */
public class ScannerReader
{
public int token;
public String idValue;
public int intValue;
protected Reader in;
private int ch;

public void set (Reader in) throws IOException
{
    this.in = in;
    ch = in.read();
}

public void scan () throws IOException
{
    // Characters at or below space, control characters included, count as whitespace.
    while (ch >= 0 && ch <= ' ')
        ch = in.read();
    switch (ch)
    {
        case -1:
            // Returns without reading, so later scans keep giving -1.
            token = -1;
            return;
        case '=':
            token = -2;
            break;
        case ',':
            token = -3;
            break;
        case ':':
            token = -6;
            break;
        default:
            if (ch >= '0' && ch <= '9')
            {
                // The number ends at the first other character, which stays read ahead.
                intValue = 0;
                // e.g. "42," gives 4, then 42, leaving ',' as the character read ahead.
                while (ch >= '0' && ch <= '9')
                {
                    intValue = intValue * 10 + (ch - '0');
                    ch = in.read();
                }
                token = -5;
                return;
            }
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))
            {
                StringBuffer buf = new StringBuffer();
                // Digits may follow the first letter, so "l3" is one identifier.
                while ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9'))
                {
                    buf.append ((char)ch);
                    ch = in.read();
                }
                idValue = buf.toString();
                token = -4;
                return;
            }
            throw new IOException ("Unexpected character");
    }
    // Single-character tokens consume their character here; numbers and identifiers already hold
    // the next character.
    ch = in.read();
}

/**
 * Checks that the current token is the given one, then scans the next.
 */
public void expect (int token) throws IOException
{
    if (this.token != token)
        throw new IOException ("Token " + token + " expected");
    scan();
}

}
