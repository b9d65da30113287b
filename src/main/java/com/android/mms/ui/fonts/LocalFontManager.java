/*
 * Implements the font service's Binder stub by forwarding each call to the owning
 * FontManagerService. Listener registration goes to its callbacks, and every font query or scan
 * command goes to its fontManager.
 */
package com.android.mms.ui.fonts;

import java.util.List;

class LocalFontManager extends FontManagerStub {
	
	final FontManagerService service;
	
	LocalFontManager(FontManagerService service) {
		this.service = service;
	}

	@Override
	public void registerListener(FontManagerServiceCallback cb) {
		// A null callback, which the stub produces from a null binder, is ignored.
		if (cb != null) {
			service.callbacks.register(cb);
		}
	}

	@Override
	public void unregisterListener(FontManagerServiceCallback cb) {
		if (cb != null) {
			service.callbacks.unregister(cb);
		}
	}

	@Override
	public Font getFont(int index) {
		return service.fontManager.getFont(index);
	}

	@Override
	public String getFontName(int index) {
		return service.fontManager.getFontName(index);
	}

	@Override
	public boolean isFontInstalled(int scheme, String value) {
		return service.fontManager.isFontInstalled(scheme, value);
	}

	@Override
	public void updateFonts(List<Font> updateFonts) {
		service.fontManager.updateFonts(updateFonts);
	}

	@Override
	public boolean isScanning() {
		return service.fontManager.isScanning();
	}

	@Override
	public void rescan() {
		service.fontManager.rescan();
	}

	@Override
	public boolean isLoaded() {
		return service.fontManager.isLoaded();
	}

	@Override
	public void stopScanning() {
		service.fontManager.stopScanning();		
	}

	@Override
	public void startScanning() {
		service.fontManager.startScanning();
	}

	@Override
	public List<Font> getFontList() {
		// Returns the fontManager's list object itself, so in-process callers share it, while
		// remote callers get the copy the stub parcels from it.
		return service.fontManager.fonts;
	}

}
