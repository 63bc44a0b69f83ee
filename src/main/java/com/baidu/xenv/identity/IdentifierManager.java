/*
 * Picks a vendor-specific IdProvider from Build.MANUFACTURER once, then forwards getIdentifier to
 * it, all through a process-wide singleton. init must run before getIdentifier can return
 * anything; until then, and on any device mapped to UNSUPPORT, the result is null.
 */
package com.baidu.xenv.identity;

import android.content.Context;
import android.os.Build;

import com.baidu.xenv.HuaweiIdProvider;
import com.baidu.xenv.rom.RomType;
import com.baidu.xenv.signature.OppoIdProvider;
import com.baidu.xenv.vivo.VivoIdProvider;
import com.baidu.xenv.xiaomi.XiaomiIdProvider;

public class IdentifierManager implements IdProvider {
	private static IdentifierManager instance;
	private IdProvider provider = null;
	private boolean initialized = false;

	private IdentifierManager() {
	}

	/**
	 * 单例模式
	 */
	public static IdentifierManager getInstance() {
		// Double-checked locking: the unsynchronized check avoids locking after the first
		// creation, and the inner check stops two racing threads from each building an instance.
		if (null == instance) {
			synchronized (IdentifierManager.class) {
				if (null == instance) {
					instance = new IdentifierManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 供初始化相关使用，只初始化一次。
	 */
	@Override
	public final void init(Context context, IdListener listener) {
		try {
            if (initialized) {
                return;
            }
            // The flag is set before the provider is built, so an exception during setup is not
            // retried by a later init call and the provider is left as it was.
            initialized = true;
            RomType romType = RomType.fromManufacturer(Build.MANUFACTURER);
            switch (romType) {
                case XIAOMI:
                    provider = new XiaomiIdProvider();
                    break;
                case OPPO:
                    provider = new OppoIdProvider();
                    break;
                case VIVO:
                    provider = new VivoIdProvider();
                    break;
                case HUA_WEI:
                    provider = new HuaweiIdProvider();
                    break;
                case UNSUPPORT:
                    provider = null;
                    break;
                default:
                    break;
            }
            if (null != provider) {
                provider.init(context, listener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
	}

	@Override
	public final String getIdentifier() {
		String identifier = null;
		if (null != provider) {
			try {
				identifier = provider.getIdentifier();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// Null when there is no provider or when the provider threw.
		return identifier;
	}
}
