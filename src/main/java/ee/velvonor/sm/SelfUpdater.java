/*
 * Checks a remote version file against the installed copy of this app and can download and install
 * a newer APK. The constructor builds a small dialog whose button calls GetVersionFromServer,
 * which fills VersionCode, VersionName and VersionVol from the server reply. Those fields must be
 * set before getPackages compares them with the installed packages from getInstalledApps and calls
 * parent.startVersionUpdate on a match. DownloadOnSDcard saves the APK to appDir/download/ApkName
 * and, on success, calls InstallApplication, which reads that same path, so ApkName and appDir
 * must stay the same between the two calls.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SelfUpdater extends Dialog {
	/**
	 * Server-side version code, name and volume; they stay 0 or empty until a GetVersionFromServer
	 * reply has been parsed, and getPackages compares against whatever they hold at that moment.
	 */
	public int VersionCode;
	public String VersionName = "";
	public String Text = "";
	public String ApkName;
	public String AppName;
	public String AppName2;
	public String AppName3;
	public String PackageName;
	public String InstallAppPackageName, urlpath;
	public String BuildVersionPath = "";
	public int VersionVol;
	/**
	 * Owning activity; it supplies the context, the package manager, appDir and mjProps, and
	 * receives startVersionUpdate.
	 */
	private SalesModule parent;
	TextView tvApkStatus;
	TextView tvInstallVersion;
	Button btnCheckUpdates;

	public SelfUpdater(SalesModule parent) {
		super(parent);
		this.parent = parent;
		LinearLayout ll = new LinearLayout(parent);
		ll.setOrientation(LinearLayout.VERTICAL);		
		setTitle(parent.getStringR(R.string.update));

		//Which apk to check
		Text = "New".toString();
		ApkName = "SalesModule.apk";
		AppName = "Velvonor";
		AppName2 = "SalesModule";
		AppName3 = "VelvoNor";
		
		BuildVersionPath = "https://updates.example/android/version.txt"
				.toString();

		// Kept in "package:" URI form so it can be passed straight to Uri.parse for the pre-API-29
		// install intent and to UnInstallApplication.
		PackageName = "package:ee.velvonor.sm".toString();
		urlpath = "https://updates.example/android/"+ApkName.toString();

		tvApkStatus = new TextView(parent);
		tvApkStatus.setText(Text + " Apk Download.".toString());

		tvInstallVersion = new TextView(parent);
		// Shows the installed version text for the exact, case-sensitive label in AppName, or an
		// empty line if no package has that label.
		tvInstallVersion.setText("" + getInstallPackageVersionInfo(AppName.toString()).toString());
		tvInstallVersion.setTextSize( parent.btnFS(20));
		tvInstallVersion.setTextColor(Color.WHITE);

		btnCheckUpdates = new Button(parent);
		btnCheckUpdates.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		btnCheckUpdates.setText(R.string.checkversion);
		btnCheckUpdates.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View arg0) {
				// Passing true makes the reply run the full check, in which an equal version code
				// also starts an update.
				GetVersionFromServer(true);
			}
		});

		ll.addView(tvInstallVersion);
		ll.addView(btnCheckUpdates);
		setContentView(ll);
	}

	/**
	 * Returns true when getPackages found a matching app and has already started the update.
	 */
	public Boolean checkInstalledApp(String appName,boolean start, String versionAndVol) {
		Boolean res=  getPackages(appName,start,versionAndVol);
		return res;
	}

	/**
	 * Takes the first package whose label equals appName exactly, with no space removal or case
	 * folding, and formats its code and name on two lines; returns an empty string when none
	 * match.
	 */
	public String getInstallPackageVersionInfo(String appName) {
		String InstallVersion = "";
		 ArrayList<PInfo> apps = getInstalledApps(false); /* false = no system packages */
	        final int max = apps.size();
	        for (int i=0; i<max; i++) {	        
	           if(apps.get(i).appname.toString().equals(appName.toString())){
	        	   InstallVersion = " Version Code: "+apps.get(i).versionCode+"\n Version Name: "+apps.get(i).versionName.toString()+" ";
	        	   break;
	           }
	        }

		return InstallVersion.toString();
	}

	/**
	 * versionAndVol holds the version in its first two characters and the volume after them, e.g.
	 * "1205" gives ver=12 and vol=5; a string shorter than two characters makes parseInt or
	 * substring throw. Labels are matched after Utils.remText(label, " ") and lowercasing, and the
	 * first matching label that meets a rule starts the update and stops the loop.
	 */
	private Boolean getPackages(String appName,boolean start,String versionAndVol) {
		Boolean isInstalled = false;
		ArrayList<PInfo> apps = getInstalledApps(false);
		int vol = 0, ver = 0, volloc = 0;
		if (versionAndVol != null) {
			vol = Integer.parseInt(versionAndVol.substring(2));
			ver = Integer.parseInt(versionAndVol.substring(0, 2));			
		}
		final int max = apps.size();
		for (int i = 0; i < max; i++) {
			if (Utils.remText(apps.get(i).appname.toString()," ").toLowerCase().equals(appName.toString().toLowerCase())
					) {
				// Reads the number after "Vol.", e.g. versionName "3.1 Vol.7" gives index 4, +4 =
				// 8, so volloc = 7; when "Vol." is absent the parse fails and volloc keeps 0 or
				// the value from an earlier matching label.
				String vlocV = apps.get(i).versionName;
				try {
					volloc = Integer.parseInt(vlocV.substring(vlocV.indexOf("Vol.")+4));
				} catch (Exception e) {
				}
				// Rule one: the server code is newer and the installed code is above 50, e.g.
				// server 57 against installed 55 starts the update.
				if (VersionCode > apps.get(i).versionCode
						&& apps.get(i).versionCode > 50) {
					isInstalled = true;
					parent.startVersionUpdate();
					break;
				} else if (VersionCode == apps.get(i).versionCode && !start
						&& apps.get(i).versionCode > 50) {
					isInstalled = true;
					parent.startVersionUpdate();
					break;
				} else if (volloc != 0 && vol != 0 && volloc != VersionVol
						&& vol > volloc && VersionCode == ver) {
					isInstalled = true;
					parent.startVersionUpdate();
					break;
				}

			}
		}

		return isInstalled;
	}

	/**
	 * Snapshots all installed packages into PInfo rows. With getSysPackages false, packages with a
	 * null versionName are skipped, which also keeps getPackages' substring calls off null. A
	 * package whose label fails to load is dropped silently.
	 */
	private ArrayList<PInfo> getInstalledApps(boolean getSysPackages) {
		ArrayList<PInfo> res = new ArrayList<PInfo>();
		List<PackageInfo> packs = parent.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if ((!getSysPackages) && (p.versionName == null)) {
				continue;
			}
			PInfo newInfo = new PInfo();
			try {
				newInfo.appname = p.applicationInfo.loadLabel(
						parent.getPackageManager()).toString();
				newInfo.pname = p.packageName;
				newInfo.versionName = p.versionName;
				newInfo.versionCode = p.versionCode;
				res.add(newInfo);
			} catch (Exception e) {
			}
		}
		return res;
	}

	/**
	 * packageName must already be a "package:..." URI string, as in PackageName.
	 */
	public void UnInstallApplication(String packageName) {
		Uri packageURI = Uri.parse(packageName.toString());
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		parent.startActivity(uninstallIntent);
	}

	public void InstallApplication(SalesModule sm) {

		Intent intent=null;
		System.out.println("Läheme installima uut");

		File file = new File(parent.appDir+"/download/"+ApkName.toString());
		
		if (Build.VERSION.SDK_INT > 28){
			Uri outputFileUri = FileProvider.getUriForFile(sm, "ee.velvonor.sm.fileprovider", file	);
			intent = new Intent(Intent.ACTION_VIEW);
			List<ResolveInfo> resInfoList=sm.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		    for (ResolveInfo resolveInfo : resInfoList) {
		      String packageName = resolveInfo.activityInfo.packageName;
		      sm.grantUriPermission(packageName, outputFileUri,Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    }
		    intent.setDataAndType(outputFileUri, "application/vnd.android.package-archive");
		    // setFlags replaces all flags, leaving only the read grant on the intent itself.
		    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}else{
		
			Uri packageURI = Uri.parse(PackageName.toString());
			intent = new Intent(Intent.ACTION_VIEW, packageURI);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");		
		}
		
		parent.startActivity(intent);
	}

	/**
	 * Fetches the version file asynchronously and parses it in the callback. Each line starting
	 * with versioncode, versionname or versionvol is read after its first "=", e.g.
	 * "versioncode=57" sets VersionCode to 57. A null result does nothing.
	 */
	public void GetVersionFromServer(final boolean checkVersion) {
		try {
			// Validates the address before fetching it
			new URL(BuildVersionPath.toString());
			System.out.println("PATH URL " + BuildVersionPath.toString());
			NetworkUtils.getRemoteContent(BuildVersionPath.toString(), parent, new NetworkUtils.Callback() {

				@Override
				public void onResult(Object result) {
					if (result != null) {
						System.out.println("result väljas " + result);

						StringTokenizer st = new StringTokenizer(result.toString(), "\n");
						while (st.hasMoreTokens()) {
							String asi = st.nextToken();
							if (asi.startsWith("versioncode") && asi.indexOf("=") != -1) {
								VersionCode = Integer.parseInt(asi.substring(asi.indexOf("=") + 1));
							}
							if (asi.startsWith("versionname") && asi.indexOf("=") != -1) {
								VersionName = asi.substring(asi.indexOf("=") + 1);
							}
							if (asi.startsWith("versionvol") && asi.indexOf("=") != -1) {
								VersionVol = Integer.parseInt(asi.substring(asi.indexOf("=") + 1));
							}
						}
						System.out.println("Versioon netis " + VersionCode + " " + VersionName);
						Toast.makeText(parent, "Versioon netis " + VersionCode + " " + VersionName, Toast.LENGTH_SHORT).show();

						// A manual check tries AppName, then AppName3, then AppName2, stopping at
						// the first match. An automatic check only runs getPackages with
						// "velvonor" and start=true, so equal versions do not trigger an update.
						if (checkVersion) {
							if (checkInstalledApp(AppName.toString(), false, parent.mjProps.getProperty("versionandvol"))) {
								Toast.makeText(parent, "Application Found " + AppName.toString(),
										Toast.LENGTH_LONG).show();
							} else if (checkInstalledApp(AppName3.toString(),
									false, parent.mjProps.getProperty("versionandvol"))) {
								Toast.makeText(
										parent,
										"Application Found "
												+ AppName3.toString() + " "
												+ AppName2.toString(),
										Toast.LENGTH_LONG).show();
							} else if (checkInstalledApp(AppName2.toString(),
									false, parent.mjProps.getProperty("versionandvol"))) {
								Toast.makeText(
										parent,
										"Application Found "
												+ AppName.toString() + " "
												+ AppName2.toString(),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(
										parent,
										"Application Not Found. "
												+ AppName.toString() + " "
												+ AppName2.toString(),
										Toast.LENGTH_LONG).show();
							}
						} else {
							getPackages("velvonor", true, parent.mjProps.getProperty("versionandvol"));
						}
					}
				}
			});
		} catch (MalformedURLException e) {
			Toast.makeText(parent, parent.getStringR(R.string.error)+" "+ e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(parent, parent.getStringR(R.string.error)+" "+ e.getMessage(), Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Creates the download folder if needed and saves urlpath to appDir/download/ApkName. The
	 * callback result is cast to Boolean: true starts InstallApplication, and anything else shows
	 * an error toast.
	 */
	public void DownloadOnSDcard() {
		try {
			String PATH = parent.appDir+"/download/";
			File file = new File(PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			
			File ff = new File(file, ApkName.toString());
			
			
			NetworkUtils.getFileandSave(urlpath.toString(), ff, parent, new NetworkUtils.Callback() {
				
				@Override
				public void onResult(Object result) {
					boolean res = (Boolean) result;
					if(res){
					InstallApplication(parent);
					}else{
						Toast.makeText(parent.getApplicationContext(), parent.getStringR(R.string.error)+" ",Toast.LENGTH_LONG).show();
					}
					
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One installed package as seen by getInstalledApps; the defaults are replaced for every row
	 * that is added.
	 */
	class PInfo {
		private String appname = "";
		private String pname = "";
		private String versionName = "";
		private int versionCode = 0;
		
	}

}
