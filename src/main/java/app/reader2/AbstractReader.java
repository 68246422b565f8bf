/*
 * Base for reader implementations, keeping the module connection, chip settings, channel and
 * listener given to the constructor. Subclasses handle events through dispatch. Region status and
 * radio mode start as Unknown and change only through their setters, and timeoutMs starts at 3000.
 */
package app.reader2;

import app.reader.listener.ReaderModule;
import app.reader.listener2.DeviceChannel;
import app.reader.listener3.CardListener;
import app.reader.setting.ReaderChip;
import app.reader.setting.Region;
import rfid.reader.config.RadioRegion;

public abstract class AbstractReader {

	/**
	 * getSimpleName is read from AbstractReader itself, so subclasses get this base name unless
	 * they reassign tag.
	 */
	protected String tag = AbstractReader.class.getSimpleName();

	private Region status = Region.Unknown;
	private RadioRegion mode = RadioRegion.Unknown;

	protected ReaderModule connection;
	private ReaderChip settings;
	protected int timeoutMs;

	private DeviceChannel antenna;

	protected CardListener handler;

	public AbstractReader(ReaderModule connection, ReaderChip settings, DeviceChannel antenna, CardListener handler) {
		this.connection = connection;
		this.settings = settings;
		this.timeoutMs = 3000;
		this.antenna = antenna;
		this.handler = handler;
    }

    public abstract void dispatch(int v, Object o);

	public DeviceChannel getAntenna() { return this.antenna; }
	public ReaderChip getSettings() { return this.settings; }
	public RadioRegion getMode() { return this.mode; }
	public Region getStatus() { return this.status; }

	public void setMode(RadioRegion mode) { this.mode = mode; }
	public void setStatus(Region status) { this.status = status; }

 }
