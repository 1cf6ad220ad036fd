/*
 * A cart link between two cells: arriving on start rides to target, and with twoWay set, arriving
 * on target rides back.
 */
package com.garmefen.shared.ui;

/**
 * A link from a start cell to a target cell; a two-way link also leads back.
 */
public final class Connection
{
public Location start;
public Location target;
public boolean twoWay;

public Connection (Location start, Location target, boolean twoWay)
{
    this.start = start;
    this.target = target;
    this.twoWay = twoWay;
}

}
