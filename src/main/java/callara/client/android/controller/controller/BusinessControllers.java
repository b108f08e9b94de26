/*
 * Offers the app's data operations as asynchronous calls. Each public method wraps the real work
 * in a Callable and passes it to execute from BaseControllers. execute runs the work in the
 * background, reports to the Listener on the main thread and returns a Controller that carries the
 * call's parameters. The province list is read from an asset once and kept. The Sync methods
 * instead run on the calling thread and share that cached list under this object's lock.
 */
package callara.client.android.controller.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.github.kevinsawicki.http.HttpRequest;

import callara.client.android.BaseApplication;
import callara.client.android.controller.bean.AdListBean;
import callara.client.android.controller.bean.CheckVersionBean;
import callara.client.android.controller.bean.CityBean;
import callara.client.android.controller.bean.DiseaseDetailBean;
import callara.client.android.controller.bean.GetDiseasesBean;
import callara.client.android.controller.bean.ProvinceBean;
import callara.client.android.controller.bean.StartAdsBean;
import callara.client.android.controller.controller.core.BaseControllers;
import callara.client.android.controller.controller.core.Controller;
import callara.client.android.controller.controller.core.Listener;
import callara.client.android.controller.store.local.LocalPetStore;
import callara.client.android.controller.store.remote.HttpBusinessStore;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.GsonUtils;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.io.IOUtils;

/**
 * The app's business calls: the local disease data, the server's ads and version, the province
 * list and the share pictures.
 */
public class BusinessControllers extends BaseControllers {
    private static final String PROVINCE_ASSET = "province.json";

    /**
     * Filled on the first successful read of province.json and reused after that; it stays null
     * while reading fails.
     */
    private List<ProvinceBean> mProvinces;

    /**
     * The holder class is loaded, and the instance made, only on the first getInstance call, and
     * class loading does that once across threads.
     */
    private static class SingletonHolder {
        public static final BusinessControllers INSTANCE = new BusinessControllers();
    }

    public static BusinessControllers getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private BusinessControllers() {
    }

    /**
     * The trailing arguments of execute, here raceId, are only recorded on the returned Controller
     * and take no part in the work.
     */
    public Controller getDiseaseList(final Context context, final int raceId, Listener<GetDiseasesBean> listener) {
        return execute(listener, new Callable<GetDiseasesBean>() {
            @Override
            public GetDiseasesBean call() {
                return LocalPetStore.getInstance().getPetDiseases(context, raceId);
            }
        }, raceId);
    }

    public Controller getPetSymptom(final Context context, final String type, final String positionId, Listener<Map<String, Object>> listener) {
        return execute(listener, new Callable<Map<String, Object>>() {
            @Override
            public Map<String, Object> call() {
                return LocalPetStore.getInstance().getPetSymptom(context, type, positionId);
            }
        }, type, positionId);
    }

    public Controller getSymptomDetail(final Context context, final String symptomId, final String type, Listener<List<DiseaseDetailBean>> listener) {
        return execute(listener, new Callable<List<DiseaseDetailBean>>() {
            @Override
            public List<DiseaseDetailBean> call() {
                return LocalPetStore.getInstance().getSymptomDetail(context, symptomId, type);
            }
        }, symptomId, type);
    }

    public Controller getDiseaseRelated(final Context context, final String diseaseId, Listener<DiseaseDetailBean> listener) {
        return execute(listener, new Callable<DiseaseDetailBean>() {
            @Override
            public DiseaseDetailBean call() {
                return LocalPetStore.getInstance().getDiseaseRelated(context, diseaseId);
            }
        }, diseaseId);
    }

    public Controller getDiseaseRelatedMoreUrl(final Context context, final String diseaseId, Listener<String> listener) {
        return execute(listener, new Callable<String>() {
            @Override
            public String call() {
                return LocalPetStore.getInstance().getDiseaseRelatedMoreUrl(context, diseaseId);
            }
        }, diseaseId);
    }

    public Controller getConfigure(Listener<StartAdsBean> listener) {
        return execute(listener, new Callable<StartAdsBean>() {
            @Override
            public StartAdsBean call() {
                // The request carries the screen size, taken from the application instance.
                return HttpBusinessStore.getInstance().getStartAds(ScreenUtils.getScreenSize(BaseApplication.app));
            }
        });
    }

    public Controller getNormalAds(Listener<AdListBean> listener) {
        return execute(listener, new Callable<AdListBean>() {
            @Override
            public AdListBean call() {
                return HttpBusinessStore.getInstance().getNormalAds();
            }
        });
    }

    public Controller checkVersion(Listener<CheckVersionBean> listener) {
        return execute(listener, new Callable<CheckVersionBean>() {
            @Override
            public CheckVersionBean call() {
                return HttpBusinessStore.getInstance().checkVersion();
            }
        });
    }

    public Controller savePicToFile(final String fileName, final int drawableResId, Listener<File> listener) {
        return execute(listener, new Callable<File>() {
            @Override
            public File call() throws Exception {
                // The bitmap is decoded here and owned by this call, so it is always recycled
                // after saving.
                Bitmap bitmap = BitmapFactory.decodeResource(BaseApplication.app.getResources(), drawableResId);
                return saveBitmap(fileName, bitmap, true);
            }
        }, fileName);
    }

    /**
     * Saves the bitmap as a JPEG, and recycles it afterwards when asked to.
     */
    public Controller savePicToFile(final String fileName, final Bitmap bitmap, final boolean recycle, Listener<File> listener) {
        // When recycle is false the caller keeps ownership and must not recycle the bitmap before
        // the background save runs.
        return execute(listener, new Callable<File>() {
            @Override
            public File call() throws Exception {
                return saveBitmap(fileName, bitmap, recycle);
            }
        }, fileName);
    }

    public Controller downloadPic(final String url, Listener<File> listener) {
        return execute(listener, new Callable<File>() {
            @Override
            public File call() {
                // The name comes from the URL's hash, so the same URL always maps to the same file
                // and a second download overwrites the first. A negative hash gives a name such as
                // '-1234.jpg'.
                File file = new File(getPicDir(), String.valueOf(url.hashCode()) + ".jpg");
                HttpRequest request = HttpRequest.get(url).connectTimeout(10 * 1000).readTimeout(15 * 1000);
                // Any status other than 200 becomes a ClientException with that code, which
                // execute passes to onError. Connecting is limited to 10 s and reading to 15 s.
                if (!request.ok()) {
                    throw new ClientException(request.code());
                }
                request.receive(file);
                return file;
            }
        }, url);
    }

    /**
     * Each Sync lookup is synchronized so the lazy load in getProvinces runs once even when
     * threads race. A null or unknown name gives null.
     */
    public synchronized ProvinceBean getProvinceByNameSync(String provinceName) {
        for (ProvinceBean province : getProvinces()) {
            if (province.provinceName.equals(provinceName)) {
                return province;
            }
        }
        return null;
    }

    /**
     * Searches the provinces in list order and returns the first city with that name.
     */
    public synchronized CityBean getCityByNameSync(String cityName) {
        for (ProvinceBean province : getProvinces()) {
            for (CityBean city : province.citys) {
                if (city.name.equals(cityName)) {
                    return city;
                }
            }
        }
        return null;
    }

    /**
     * The province's index in the list, or -1.
     */
    public synchronized int getProvincePositionByNameSync(String provinceName) {
        List<ProvinceBean> provinces = getProvinces();
        for (int i = 0; i < provinces.size(); i++) {
            if (provinces.get(i).provinceName.equals(provinceName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The city's index within its province, or -1.
     */
    public synchronized int getCityPositionByNameSync(String cityName) {
        // The first province holding a city of that name decides, and the index does not say which
        // province that was.
        for (ProvinceBean province : getProvinces()) {
            for (int i = 0; i < province.citys.size(); i++) {
                if (province.citys.get(i).name.equals(cityName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private List<ProvinceBean> getProvinces() {
        if (mProvinces == null) {
            try {
                InputStream in = BaseApplication.app.getAssets().open(PROVINCE_ASSET);
                try {
                    // Arrays.asList gives a fixed-size view, so callers cannot add to or remove
                    // from the cached list.
                    mProvinces = Arrays.asList(GsonUtils.getInstance().parseIfNull(ProvinceBean[].class, IOUtils.toString(in, "UTF-8")));
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                // A failed read returns a fresh empty list and leaves the cache null, so the next
                // lookup tries the asset again.
                return new ArrayList<ProvinceBean>();
            }
        }
        return mProvinces;
    }

    /**
     * The app's own folder in shared storage, where a share target can read the file.
     */
    private File getPicDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), BaseApplication.app.getTmpDirName());
        // Made on every call, so writers need not create the folder first.
        dir.mkdirs();
        return dir;
    }

    private File saveBitmap(String fileName, Bitmap bitmap, boolean recycle) throws Exception {
        File file = new File(getPicDir(), fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Writes a JPEG at quality 90 over any file of the same name. The stream is closed,
            // and the bitmap recycled when asked, even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
            if (recycle) {
                bitmap.recycle();
            }
        }
        return file;
    }
}
