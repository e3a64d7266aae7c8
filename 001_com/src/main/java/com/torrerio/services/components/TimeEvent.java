/*
 * A TimerTask subclass that must also supply a Date through getTime.
 */
package com.torrerio.services.components;

import java.util.Date;
import java.util.TimerTask;

abstract class TimeEvent extends TimerTask {

  abstract Date getTime();
}
