package com.dorvato.android;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class CachedBundle implements Bundle {
	
	private static final String[] strings;
	static final Logger logger;
	BundleArchive archive;
	final File dir;
	final String location;
	final long bundleId;
	volatile boolean optimized = false;
	int state;
	
	
	CachedBundle( File dir, String location, long id, InputStream in) throws BundleException {
		bundleId = id;
		this.location = location;
		this.dir = dir;
		if (in == null) {
			throw new BundleException(strings[1] + location);
		} else {
			try {
				archive = new DexArchive(dir,in);
			} catch (Exception e ) {
				BundleRegistry.deleteDir(dir);
				throw new BundleException(strings[2] + location, e);
			}
		}
		writeMetadata();
		BundleRegistry.bundles.put(location, this);
	}
	
	CachedBundle(File dir) throws Exception {
		DataInputStream dis = new DataInputStream(new FileInputStream(new File(
				dir, strings[0])));
		try {
			bundleId = dis.readLong();
			location = dis.readUTF();
		} finally {
			dis.close();
		}
		this.dir = dir;
		try {
			archive = new DexArchive(dir);
			BundleRegistry.bundles.put(location, this);
		} catch (Exception e) {
			throw new BundleException(strings[6] + location,e.getCause());
		}
	}
	
	static void optimize(CachedBundle bundle) throws Exception {
		bundle.optimizeDexFile();
	}
	
	private BundleArchive getArchive() {
		return archive;
	}
	
	static BundleArchive getArchive(CachedBundle bundle) {
		return bundle.getArchive();
	}
	
	
	private synchronized void optimizeDexFile() throws Exception {
		if ( ! optimized ) {
			long t0 = System.currentTimeMillis();
			
			getArchive().optDexFile();
			optimized = true;
			long t1 = System.currentTimeMillis();
			logger.log(strings[5] + getLocation()+ strings[3] + (t1 - t0), LogLevel.ERROR);
		}
	}
	
	
	@Override
	public long getBundleId() {
		return bundleId;
	}
	
	@Override
	public String getLocation() {
		return location;
	}
	
	@Override
	public int getState() {
		
		return state;
	}
	
	protected boolean isOptimized() {
		
		return optimized;
	}
	
	
	
	protected synchronized void purge() throws BundleException {
		try {
			getArchive().purge();
		}catch (Throwable e) {
			throw new BundleException(strings[7] + toString(),e);
		}
	}
	
	
	
	void writeMetadata() {
		
		File metadataFile = new File(dir, strings[0]);
		try {
			File parent = metadataFile.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(metadataFile);
			DataOutputStream dos = new DataOutputStream(fos);
			try {
				dos.writeLong(bundleId);
				dos.writeUTF(location);
				dos.flush();
				fos.getFD().sync();
			} finally {
				if (dos != null) {
					try {
						dos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		} catch (Throwable e) {
			logger.log(strings[8] + metadataFile.getAbsolutePath(),LogLevel.ERROR,e);
		}
	}
	
	@Override
	public String toString() {
		return strings[9] + bundleId + strings[10]
				+ location;
	}
	
	@Override
	public synchronized void update(InputStream in) throws BundleException {
		try {
			archive.newRevision(dir, in);
		} catch (Throwable e) {
			
			throw new BundleException(strings[4] + toString(), e);
		}
	}
	
	
	// decodes the string table, then creates the logger
	static {
		String[] decoded = new String[12];
		String encoded = "Vv\037H\034u|KZrf`Z~K]i4lU`\037Hjx%Yf\005Mjq%\031x|\036Eb4kTgK@hgqZ\177\007\011dak_\177\016\011\006\0273\006Z<4\021x|\036Eb4kTgK\134vpdOvK\021tc\037@k}\177^wKKszaWvK\031x|\036Eb4kTgK[cgqTa\016\011dak_\177\016\011\020x|\036Eb4kTgKYsfb^3\034x|\036Eb4kTgK^t}q^3\006LruaZg\012\011r{%\007yf\005Mjq%";
		int encodedLength = "Vv\037H\034u|KZrf`Z~K]i4lU`\037Hjx%Yf\005Mjq%\031x|\036Eb4kTgK@hgqZ\177\007\011dak_\177\016\011\006\0273\006Z<4\021x|\036Eb4kTgK\134vpdOvK\021tc\037@k}\177^wKKszaWvK\031x|\036Eb4kTgK[cgqTa\016\011dak_\177\016\011\020x|\036Eb4kTgKYsfb^3\034x|\036Eb4kTgK^t}q^3\006LruaZg\012\011r{%\007yf\005Mjq%"
				.length();
		char chunkLength = '\u0004';
		int index = 0;
		int offset = -1;
		outer: while (true) {
			int start = offset + 1;
			String chunk = encoded.substring(start, start + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				for (int pos = 0; charCount > pos; pos++) {
					char ch = chars[pos];
					int key;
					switch (pos % 7) {
						case 0:
							key = 59;
							break;
						case 1:
							key = 19;
							break;
						case 2:
							key = 107;
							break;
						case 3:
							key = 41;
							break;
						case 4:
							key = 6;
							break;
						case 5:
							key = 20;
							break;
						default:
							key = 5;
							break;
					}
					chars[pos] = (char) (key ^ ch);
				}
				String value = new String(chars).intern();
				int nextIndex;
				int end;
				switch (stage) {
					case 0:
						nextIndex = index + 1;
						decoded[index] = value;
						end = start + chunkLength;
						if (end < encodedLength) {
							chunkLength = encoded.charAt(end);
							break;
						}
						strings = decoded;
						logger = LoggerFactory.getLogger(CachedBundle.strings[11]);
						break outer;
					default:
						nextIndex = index + 1;
						decoded[index] = value;
						offset = start + chunkLength;
						if (offset < encodedLength) {
							chunkLength = encoded.charAt(offset);
							index = nextIndex;
							continue outer;
						}
						encoded = "\033SK\014xr\010AcpGN}\017Ec";
						encodedLength = "\033SK\014xr\010AcpGN}\017Ec".length();
						chunkLength = '\u0003';
						end = -1;
						break;
				}
				start = end + 1;
				chunk = encoded.substring(start, start + chunkLength);
				index = nextIndex;
				stage = 0;
			}
		}
	}
	
	
}
