/*
 * Stand-in for two parts of the phone that MicroEmulator lacks, registered with its own
 * "--impl phone.Phone" option before the MIDlet starts:
 * - the descriptor: getAppProperty answers the attributes of the JAD named by -Dmidlet.jad, which
 *   the emulator's reader refuses (Frequency.1, Preset.1, PresetName.1);
 * - the dialer: a platformRequest for a tel: URL prints the number it dials.
 * Every other call goes to the emulator.
 */
package phone;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.microedition.ImplementationInitialization;

public class Phone implements ImplementationInitialization, MicroEmulator
{
private MicroEmulator emulator;
/** A JAD's "Name: value" lines read as properties */
private Properties jad = new Properties();

public void registerImplementation(Map parameters)
  {
  String file = System.getProperty("midlet.jad");
  try
    {
    InputStream in = new FileInputStream(file);
    jad.load(in);
    in.close();
    }
  catch (Exception e)
    {
    System.out.println("No descriptor " + file + ": " + e);
    }
  emulator = MIDletBridge.getMicroEmulator();
  MIDletBridge.setMicroEmulator(this);
  }

public void notifyMIDletStart()
  {
  }

public void notifyMIDletDestroyed()
  {
  }

public String getAppProperty(String key)
  {
  String value = jad.getProperty(key);
  return (value != null) ? value : emulator.getAppProperty(key);
  }

public boolean platformRequest(String url)
  {
  // A tel: URL only prints the number and returns false, telling the MIDlet it need not exit; a
  // phone's platformRequest would hand the number to its dialer.
  if (url.startsWith("tel:"))
    {
    System.out.println("Dialing " + url.substring(4));
    return false;
    }
  return emulator.platformRequest(url);
  }

public RecordStoreManager getRecordStoreManager()
  {
  return emulator.getRecordStoreManager();
  }

public Launcher getLauncher()
  {
  return emulator.getLauncher();
  }

public InputStream getResourceAsStream(String name)
  {
  return emulator.getResourceAsStream(name);
  }

public void notifyDestroyed(MIDletContext context)
  {
  emulator.notifyDestroyed(context);
  }

public void destroyMIDletContext(MIDletContext context)
  {
  emulator.destroyMIDletContext(context);
  }

public int checkPermission(String permission)
  {
  return emulator.checkPermission(permission);
  }
}
