/*
 * Stand-in for the AMMS (JSR 234) RDS control, which no registry serves and MicroEmulator lacks:
 * only the members that AMMSTuner calls. phone.Radio implements it.
 */
package javax.microedition.amms.control.tuner;

import java.util.Date;

import javax.microedition.media.Control;

public interface RDSControl extends Control
{
/** Clock time */
public Date getCT();
/** Traffic announcement */
public boolean getTA();
/** Programme service name */
public String getPS();
/** Programme type, in its long form when longer is true */
public String getPTYString(boolean longer);
public void setAutomaticTA(boolean automatic);
}
