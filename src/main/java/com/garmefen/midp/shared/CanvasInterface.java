/*
 * Swaps the screen a shared canvas forwards to, and reports command support.
 */
package com.garmefen.midp.shared;

/**
 * The shared canvas: it shows and feeds whichever screen is set on it.
 */
public interface CanvasInterface
{
void set (GameCanvas screen);

boolean supportCommands ();
}
