/*
 * Builds an identifier request from this app's package name and the SHA1 hex digest of its first
 * signing certificate, then hands both to the OpenIdService delegate. The package name and digest
 * are cached in fields after the first successful lookup. The delegate must be assigned before
 * resolveId is called: while it is null the call throws, the error is caught, and an empty string
 * is returned.
 */
package com.baidu.xenv.signature;

import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.baidu.xenv.identity.IdListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignatureResolver {
	Context context;
	IdListener listener;
	public OpenIdService delegate = null;
	private String packageName = null;
	private String signatureHash = null;
	ServiceConnection connection = new OpenIdServiceConnection(this);

	public SignatureResolver(Context context, IdListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The id type is passed on to the delegate as the third value. The field this.packageName is
	 * always this app's own package.
	 */
	final String resolveId(String idType) {
		String identifierStr = null;
		try {
			if (TextUtils.isEmpty(this.packageName)) {
				this.packageName = context.getPackageName();
			}
			// If the package info or its signatures are missing, signatureHash stays null, null is
			// passed to the delegate, and the lookup is tried again on the next call.
			if (TextUtils.isEmpty(signatureHash)) {
				PackageInfo packageInfo = null;
				try {
					packageInfo = context.getPackageManager().getPackageInfo(this.packageName, PackageManager.GET_SIGNATURES);
				} catch (PackageManager.NameNotFoundException e) {
				}
				Signature[] signatures = null;
				if ((null != packageInfo) && (null != packageInfo.signatures) && (packageInfo.signatures.length > 0)) {
					signatures = packageInfo.signatures;
					byte[] cert = signatures[0].toByteArray();
					MessageDigest md = null;
					try {
						md = MessageDigest.getInstance("SHA1");
						byte[] certDigest = md.digest(cert);
						StringBuilder hexString = new StringBuilder();
						for (byte element : certDigest) {
							// & binds before |, so each byte becomes a value from 0x100 to 0x1FF
							// that always prints as three hex digits. Dropping the first digit
							// leaves a zero-padded pair; for example, byte 0x0A gives 0x10A, then
							// "10a", then "0a". The 20-byte SHA1 digest yields 40 characters.
							String appendString = Integer.toHexString(0xFF & element | 0x100).substring(1, 3);
							hexString.append(appendString);
						}
						signatureHash = hexString.toString();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
				}
			}
			identifierStr = delegate.getId(this.packageName, signatureHash, idType);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Null and empty results both become an empty string, so callers never receive null.
		return TextUtils.isEmpty(identifierStr) ? "" : identifierStr;
	}
}
