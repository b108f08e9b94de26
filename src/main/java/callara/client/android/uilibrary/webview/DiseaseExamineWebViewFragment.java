/*
 * Shows a locally cached disease self-check site in a WebView and fills three HTML templates with
 * data fetched through BusinessControllers. Every link tap goes through shouldOverrideUrlLoading,
 * which records the URL and its title. loadData then picks a request by the page name in the URL,
 * and ExamineTask merges the reply into the matching template off the main thread, writes it to a
 * temp file and renders it with that file as history URL. onPageFinished then reads the WebView's
 * URL to set the title, back arrow, download bar and the host's radio group. initView must run
 * before onPostCreate, which uses mWebView.
 */
package callara.client.android.uilibrary.webview;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import callara.client.android.BaseApplication;
import callara.client.android.MainActivity;
import callara.client.android.PetstarFragment;
import callara.client.android.controller.bean.DiseaseDetailBean;
import callara.client.android.controller.bean.DiseaseSymptom;
import callara.client.android.controller.controller.BusinessControllers;
import callara.client.android.controller.controller.core.Controller;
import callara.client.android.controller.controller.core.Listener;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.loadingview.LoadingView;
import callara.client.android.uilibrary.publicview.OnClickListener;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.PetStringUtil;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.UriUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 疾病自查html
 *
 */
public class DiseaseExamineWebViewFragment extends PetstarFragment{

    /**
     * tag:执行类型
     */
    private static final int TYPE_EXAMINE_DETAIL = 2;
    /**
     * Type codes for mType, each choosing a template, a merge method and a temp file in
     * ExamineTask; the start value zero matches none, so a task begun with it yields an empty
     * string and loads nothing.
     */
    private static final int TYPE_EXAMINE_RELATED = 3;
    private static final int TYPE_EXAMINE_SYMPTOM = 1;

    /**模板替换符*/
    public static final String PATTERN = "\\{\\{(.*?)\\}\\}";
    /**执行类型*/
    private int mType = 0;

    /**-------------------------<html模板存储>-------------------------------------------**/
    /**症状模板存储*/
    private StringBuffer mSymptomHtml;
    /**详情模板存储*/
    private StringBuffer mDetailHtml;
    /**相关治疗模板存储*/
    private StringBuffer mRelatedHtml;

    /**-------------------------<替换数据临时存储>-------------------------------------------**/
    /**症状模板临时数据存储路径*/
    private String mSymptomFileTemp;
    /**详情模板临时数据存储路径*/
    private String mDetailFileTemp;
    /**相关治疗模板临时数据存储路径*/
    private String mRelatedFileTemp;
    /** 相关治疗查看更多的url **/
    private String mMoreUrl = "";
    /**-------------------------<控件>-------------------------------------------**/
    private TitleBar mTitleBar;
    /**下载bar*/
    private View downloadView;
    /**自定义LoadingVIew*/
    private LoadingView mLoadingView;
    /**
     * Set in initView; onPostCreate, reload, the two clients and onDestroy all use this one
     * instance.
     */
    private AdvancedWebView mWebView;
    /** 中间的progress */
    private ProgressBar mProgressBar;
    private LayoutInflater mLayoutInflater;
    /**
     * Only the latest task is referenced; executeTask replaces it without cancelling an earlier
     * task, which still runs to its end.
     */
    private ExamineTask mTask;

    private String mIndexPath;
    /**
     * Last URL accepted by setCurrentUrl; its type and title parameters feed the merged titles and
     * symptom links, and reload falls back to mIndexPath while it is empty.
     */
    private String mCurrentUrl ="";

    /**
     * Set by setCurrentUrl when the stored title of the page contains the index page's title.
     */
    private boolean isIndex = true;

    /**
     * 创建实例
     */
    public static DiseaseExamineWebViewFragment newInstance()
    {
        return new DiseaseExamineWebViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mLayoutInflater = inflater;
        // With a null parent the inflated root gets no layout params from container and is not
        // attached here.
        return mLayoutInflater.inflate(R.layout.activity_disease_examine_web_view, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound here before onPostCreate loads the index page.
        initView(view);
    }

    @Override
    protected void onPostCreate()
    {
        super.onPostCreate();
        // Templates are read from disk on this thread before the first page is requested.
        initPath();
        // Seeds the title for the examine key that setCurrentTitle reads when the URL contains
        // examine.html; setCurrentUrl adds keys for the other pages.
        mHtmlTitleName.put("examine", "疾病自查");
        mWebView.loadUrl(mIndexPath);
    }

    private void initView(View view){

        initTitleBar(view);
        initDownloadBar(view);

        mProgressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        mLoadingView = (LoadingView)view.findViewById(R.id.loadingView);
        mWebView = (AdvancedWebView)view.findViewById(R.id.web_view);
        // These clients route every navigation through loadData and keep the title bar, progress
        // bar and download bar in step with the page.
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setFocusable(false);
        mWebView.setFocusableInTouchMode(false);
        mWebView.setClickable(false);
    }

    /**
     * 文件初始化路径
     */
    private void initPath(){

        mIndexPath = getExaminePath("examine.html").toString();

        String symptomPath = getExaminePath("examine-symptom.html").toString();
        // Each template is read once here and reused for every later merge, which runs on
        // ExamineTask's background thread.
        mSymptomHtml = getFileInput(symptomPath);

        String detailPath = getExaminePath("examine-detail.html").toString();
        mDetailHtml = getFileInput(detailPath);

        String relatedPath = getExaminePath("examine-related.html").toString();
        mRelatedHtml = getFileInput(relatedPath);

        // Temp files sit beside the templates; their capitalized names contain the words Symptom,
        // Detail and Related that setCurrentTitle, showDownloadBar and markCloseDownloadBar test
        // for.
        mSymptomFileTemp = BaseApplication.app.getCacheDir().getPath()+"/assets/app/book/examine/"+"TempSymptomFile.html";
        mDetailFileTemp = BaseApplication.app.getCacheDir().getPath()+"/assets/app/book/examine/"+"TempDetailFile.html";
        mRelatedFileTemp = BaseApplication.app.getCacheDir().getPath()+"/assets/app/book/examine/"+"TempRelatedFile.html";
    }

    /**
     * 设置当前Url
     */
    private void setCurrentUrl(String url)
    {
        String key = "";
        // Empty and about:blank URLs leave mCurrentUrl unchanged, so getCurrentTitle keeps reading
        // the last real link.
        if (! StringUtils.isEmpty(url) && !url.equals("about:blank"))
        {
            mCurrentUrl = url;
            if (url.contains("examine"))
            {
                // The key is the text between the first hyphen after the last slash and .html; for
                // .../examine-detail.html?symptomId=5&title=Cough it is detail, stored with the
                // title Cough.
                key = url.substring(url.indexOf("-", url.lastIndexOf("/"))+1,url.indexOf(".html"));
                // mCurrentUrl was updated just above, so getCurrentTitle returns this URL's title
                // parameter.
                mHtmlTitleName.put(key, getCurrentTitle());
            }
        }

        if (! StringUtils.isEmpty(key))
        {

            // The back arrow is hidden only when the title stored for this key contains the index
            // title seeded in onPostCreate.
            isIndex = mHtmlTitleName.get(key).contains("疾病自查");
            //主页面不显示左边view
            if (isIndex)
            {
                mTitleBar.setLeftViewIsGone();
            }
            else
            {
                mTitleBar.setLeftViewIsBack();
            }
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar(View view)
    {
        mTitleBar = (TitleBar)view.findViewById(R.id.titleBar);
        // The index page starts without a back arrow; setCurrentUrl and onPageFinished switch it
        // later.
        mTitleBar.setTitleView("疾病自查");
        mTitleBar.setLeftViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // goBack does nothing when the WebView has no earlier entry.
                goBack();
            }
        });
    }

    /**
     * 初始化下载bar
     */
    private void initDownloadBar(View view){
        downloadView = view.findViewById(R.id.download_bar);
        downloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Opens the page in a separate activity rather than in this WebView.
                PublicWebViewActivity.launch(getActivity(), "http://www.pet-portal.example/wap/", PetStringUtil.getString(R.string.pet_text_1146));

            }
        });
        ImageView closeIcon = (ImageView)downloadView.findViewById(R.id.close_img);
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Hiding is remembered per page kind: markCloseDownloadBar records which kind was
                // closed so showDownloadBar keeps it hidden there for this fragment's life.
                downloadView.setVisibility(View.GONE);
                markCloseDownloadBar();
            }
        });
    }
    /**
     * 重新加载
     */
    protected void reload()
    {
        // Called from the load-failure view; it loads the last intercepted URL with loadUrl
        // directly, bypassing loadData, or the index page when none was recorded.
        if (StringUtils.isEmpty(mCurrentUrl))
        {
            mWebView.loadUrl(mIndexPath);
        }
        else
        {
            mWebView.loadUrl(mCurrentUrl);
        }
    }

    /**
     * Work is chosen by substring tests in order, so the first matching page name wins: the three
     * template pages fetch data and render through executeTask, the wiki host loads only with a
     * network, and any other URL loads directly.
     */
    private void loadData(String url){
        if (!StringUtils.isEmpty(url)){
            if (url.contains("examine-symptom.html")){
                // Absent parameters come back null and unparsable URLs give an empty string;
                // either is passed to the request as is.
                String type = getQueryParameter(url, "type");
                String positionId = getQueryParameter(url, "positionId");
                BusinessControllers.getInstance().getPetSymptom(getContext(), type, positionId, new Listener<Map<String, Object>>() {
                    @Override
                    public void onNext(Controller controller, Map<String, Object> result, Object... otherResults) {
                        super.onNext(controller, result, otherResults);
                        // mType is set only when data arrives, right before the task is built,
                        // because ExamineTask copies it when constructed.
                        mType = TYPE_EXAMINE_SYMPTOM;
                        executeTask(result);
                    }
                });
            }else if (url.contains("examine-detail.html")){
                String type = getQueryParameter(url, "type");
                String symptomId = getQueryParameter(url, "symptomId");
                BusinessControllers.getInstance().getSymptomDetail(getContext(), symptomId, type, new Listener<List<DiseaseDetailBean>>() {
                    @Override
                    public void onNext(Controller controller, List<DiseaseDetailBean> result, Object... otherResults) {
                        super.onNext(controller, result, otherResults);
                        // A null or empty list renders nothing and the WebView stays on its page;
                        // the check also lets detailReplaceData read the first entry.
                        if (result != null && !result.isEmpty()){
                            mType = TYPE_EXAMINE_DETAIL;
                            executeTask(result);
                        }
                    }
                });
            }else if (url.contains("examine-related.html")){
                String diseaseId = getQueryParameter(url, "diseaseId");

                // Nothing shown orders this reply against the related-data reply below; mMoreUrl
                // is read when the merge runs, and an empty value yields a line break instead of
                // the link.
                BusinessControllers.getInstance().getDiseaseRelatedMoreUrl(getContext(), diseaseId , new Listener<String>() {
                    @Override
                    public void onNext(Controller controller, String result, Object... otherResults) {
                        super.onNext(controller, result, otherResults);
                        if (result != null) {
                            mMoreUrl = result;
                        }
                    }
                });

                BusinessControllers.getInstance().getDiseaseRelated(getContext(), diseaseId, new Listener<DiseaseDetailBean>() {
                    @Override
                    public void onNext(Controller controller, DiseaseDetailBean result, Object... otherResults) {
                        super.onNext(controller, result, otherResults);
                        if (result != null){
                            mType = TYPE_EXAMINE_RELATED;
                            executeTask(result);
                        }
                    }
                });
            } else if(url.contains("http://www.pet-wiki.example/wap/")){
                // Without a network only a toast is shown and the current page stays.
                if(!NetworkUtils.isNetworkAvailable(getContext())){
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_268));
                }else {
                    mWebView.loadUrl(url);
                }
            }else {
                // shouldOverrideUrlLoading returns true and cancels the WebView's own navigation,
                // so this explicit load is what opens every other link.
                mWebView.loadUrl(url);
            }
        }
    }

    /**
     * 获取url中某个参数
     * @param URL  url
     * @param parameter 参数名
     * @return 参数
     */
    public String getQueryParameter(String URL, String parameter)
    {
        // Returns an empty string when UriUtils cannot parse the URL or the lookup throws
        // (Uri.getQueryParameter does so for opaque URIs); otherwise it returns Uri's value, which
        // is null for an absent name.
        Uri uri = UriUtils.parseUri(URL);
        if(uri != null)
        {
            try
            {
                return  uri.getQueryParameter(parameter);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        return "";
    }

    private static StringBuffer getExaminePath(String parm)
    {

        StringBuffer path = new StringBuffer();
        File cacheAssetsDir = new File(BaseApplication.app.getCacheDir(), "assets");
        if (cacheAssetsDir.exists()){
            String assetsPath = cacheAssetsDir.getAbsolutePath();
            path.append("file://").append(assetsPath).append("/app/book/examine/").append(parm);
        }
        return path;
    }

    /** 读取文件到StringBuffer */
    public static StringBuffer getFileInput(String adress)
    {
        InputStream in = null;
        StringBuffer sb = new StringBuffer();
        String path = adress.substring(7,adress.length());
        BufferedReader d = null;
        try
        {
            in = new FileInputStream(path);
            d = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = d.readLine()) != null)
            {
                // Every line, the last included, ends with \n, whatever line ending the file used.
                sb.append(line).append("\n");
            }
        }
        catch (IOException ex)
        {
            // On a read error the lines read so far are kept; a missing template gives an empty
            // buffer, whose merge is empty and is ignored by onPostExecute.
            ex.printStackTrace();
        }
        finally
        {
            // Closing the reader closes the stream beneath it; when opening fails d is still null
            // and nothing is closed.
            if (d != null)
            {
                try
                {
                    d.close();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        return sb;
    }
    /**
     * 异步加载页面
     * @param data 数据
     */
    public void executeTask(Object data){
        // Each call starts a new AsyncTask; mType must already hold the page type, since the task
        // reads it when created.
        mTask = new ExamineTask();
        mTask.execute(data);
    }
    /**
     * The object in params[0] must match the copied type: a Map for symptoms, a list of
     * DiseaseDetailBean for details, a single bean for related, or the cast fails in the
     * background.
     */
    private class ExamineTask extends AsyncTask<Object, Void, String>
    {
        /** The type of the page this task was started for, kept while later loads change mType. */
        private final int mTaskType = mType;

        @Override
        protected String doInBackground(Object... params)
        {
            if (params != null && params.length > 0)
            {
                StringBuffer htmlData = new StringBuffer();

                if (mTaskType == TYPE_EXAMINE_SYMPTOM){
                    htmlData = symptomReplaceData(mSymptomHtml, (Map<String, Object>) params[0]);
                    // The temp file is written before the page is shown so its path can serve as
                    // history URL; a failed write is only logged and the page still renders.
                    saveHistoryHtml(htmlData.toString(), mSymptomFileTemp);
                }else if (mTaskType == TYPE_EXAMINE_DETAIL){
                    htmlData = detailReplaceData(mDetailHtml, (List<DiseaseDetailBean>) params[0]);
                    saveHistoryHtml(htmlData.toString(), mDetailFileTemp);
                }else if (mTaskType == TYPE_EXAMINE_RELATED){
                    htmlData = relatedReplaceData(mRelatedHtml, (DiseaseDetailBean) params[0]);
                    saveHistoryHtml(htmlData.toString(), mRelatedFileTemp);
                }

                // An unmatched type returns an empty string, which onPostExecute ignores.
                return htmlData.toString();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Null or empty output leaves the current page in place.
            if (!StringUtils.isEmpty(s)){
                if (mWebView != null){
                    String historyUrl = "";
                    if (mTaskType == TYPE_EXAMINE_SYMPTOM){
                        historyUrl = "file://" + mSymptomFileTemp;
                    }else if (mTaskType == TYPE_EXAMINE_DETAIL){
                        historyUrl = "file://" + mDetailFileTemp;
                    } else if (mTaskType == TYPE_EXAMINE_RELATED){
                        historyUrl = "file://" + mRelatedFileTemp;
                    }
                    // The merged HTML is passed inline; relative links in it resolve against this
                    // fixed base URL, and the history entry is named after the temp file.
                    mWebView.loadDataWithBaseURL("file:///data/data/yourpet.disease.wiki.client.android/cache/assets/app/", s, "text/html" ,"UTF-8", historyUrl);
                }
            }
        }
    }
    /**
     * 保存浏览历史
     * @param data html数据
     */
    private void saveHistoryHtml(String data, String filePath){
        try {
            createTempFile(data, filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 替换html中的标签
     * @param input html模板
     * @param data 替换内容
     * @return html
     */
    public StringBuffer symptomReplaceData(StringBuffer input, Map<String, Object> data){
        StringBuffer sb = new StringBuffer();
        // The pattern is compiled on each call; the reluctant .*? stops at the first closing
        // braces, so {{a}}x{{b}} yields keys a and b rather than one key.
        Pattern p = Pattern.compile(PATTERN);
        Matcher m = p.matcher(input);
        while (m.find()){
            String key = m.group(1);
            String replaceData = null;

            if ("title".equals(key)){
                // The title is the escaped title parameter of the current URL; with title=Cough,
                // <title>{{title}}</title> becomes <title>Cough</title>.
                replaceData = escapeHtml(getCurrentTitle());
            }else if ("body".equals(key)){
                replaceData = createSymptomHtmlBody(data);
            }
            // Skipping appendReplacement keeps the placeholder: the next append or appendTail
            // copies it unchanged, so unknown keys and empty values remain as {{key}} in the page.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(replaceData)){
                // quoteReplacement stops $ and backslashes in the data from being read as group
                // references.
                m.appendReplacement(sb, Matcher.quoteReplacement(replaceData));
            }
        }
        // appendTail copies the template text after the last replaced match.
        m.appendTail(sb);
        return sb;
    }

    public StringBuffer detailReplaceData(StringBuffer input, List<DiseaseDetailBean> data){
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(PATTERN);
        Matcher m = p.matcher(input);
        while (m.find()){
            String key = m.group(1);
            String replaceData = null;

            if ("title".equals(key)){
                replaceData = escapeHtml(getCurrentTitle());
            }else if ("description".equals(key)){
                // The description comes from the first entry only and is inserted as stored, so
                // markup in it is kept.
                replaceData = data.get(0).description;
            }else if ("body".equals(key)){
                replaceData = createDetailHtmlBody(data);
            }
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(replaceData)){
                m.appendReplacement(sb, Matcher.quoteReplacement(replaceData));
            }
        }
        m.appendTail(sb);
        return sb;
    }

    public StringBuffer relatedReplaceData(StringBuffer input, DiseaseDetailBean data){
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(PATTERN);
        Matcher m = p.matcher(input);
        while (m.find()){
            String key = m.group(1);
            String replaceData = null;

            if ("title".equals(key)){
                replaceData = escapeHtml(getCurrentTitle());
            }else if ("relativeSymptoms".equals(key)){
                // Relative symptoms and treatment are inserted as the bean holds them, keeping any
                // markup they contain.
                replaceData = data.relative_symptoms;
            }else if ("treatment".equals(key)){
                replaceData = data.treatment;
            }else if ("url".equals(key)){
                // createMoreUrl reads mMoreUrl, set by the separate request in loadData.
                replaceData = createMoreUrl();
            }
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(replaceData)){
                m.appendReplacement(sb, Matcher.quoteReplacement(replaceData));
            }
        }
        m.appendTail(sb);
        return sb;
    }

    /**
     * A non-empty URL becomes an escaped link button; otherwise a line break fills the slot so
     * {{url}} does not stay in the page.
     */
    private String createMoreUrl(){
        StringBuilder body = new StringBuilder();
        if (!StringUtils.isEmpty(mMoreUrl)) {
            body.append("<div class=\"para\"><a class=\"btn-more\" href=\"").append(escapeHtml(mMoreUrl)).append("\">查看更多</a></div>");
        }else {
            body.append("<br/>");
        }
        return body.toString();
    }
    /**
     * 创建body标签部分
     * @param data 数据
     * @return 创建完成的html
     */
    private String createSymptomHtmlBody(Map<String, Object> data){
        // Writes one heading and list per map entry, in the map's iteration order; an empty or
        // null map gives an empty body, which leaves {{body}} in place.
        StringBuilder body = new StringBuilder();
        if (data != null && !data.isEmpty()){
            for (Map.Entry<String, Object> entry : data.entrySet()){
                body.append("<h2>" ).append(escapeHtml(entry.getKey())).append("</h2>").append("\n");
                body.append("<ul>").append("\n");
                // Each value must be an ArrayList of DiseaseSymptom for this raw cast and the loop
                // below to succeed.
                List<DiseaseSymptom> symptomList = (ArrayList)entry.getValue();
                if (symptomList != null && !symptomList.isEmpty()){
                    for (DiseaseSymptom symptom : symptomList){
                        // Each link carries the symptom id, the current page's type and the
                        // symptom name; values are URI-encoded then HTML-escaped, and & is written
                        // as &amp;. E.g. id 7, type 2, name Fever gives
                        // examine-detail.html?symptomId=7&amp;type=2&amp;title=Fever.
                        body.append("<li><a href=\"examine-detail.html?symptomId="
                        +escapeHtml(Uri.encode(String.valueOf(symptom.id))) +"&amp;type="+escapeHtml(Uri.encode(getQueryParameter(mCurrentUrl, "type")))+"&amp;title="+escapeHtml(Uri.encode(symptom.name))+"\">").append(escapeHtml(symptom.name)).append("</a></li>").append("\n");
                    }
                }
                body.append("</ul>").append("\n");
            }
        }
        return  body.toString();
    }

    private String createDetailHtmlBody(List<DiseaseDetailBean> data) {
        StringBuilder body = new StringBuilder();
        if (data != null && !data.isEmpty()) {
            for (DiseaseDetailBean bean : data) {
                // Links to the related page with the disease id and the name as title, encoded the
                // same way as the symptom links.
                body.append("<li><a href=\"examine-related.html?diseaseId=").append(escapeHtml(Uri.encode(String.valueOf(bean.id)))).append("&amp;title=").append(escapeHtml(Uri.encode(bean.name))).append("\">").append(escapeHtml(bean.name)).append("</a></li>").append("\n");
            }
        }
        return body.toString();
    }

    private static String escapeHtml(String text) {
        // Null stays null, so the merge methods treat it as no value and keep the placeholder.
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * 创建并写入文件
     * @param filePath 文件路径
     * @throws IOException
     */
    public void createTempFile(String data, String filePath) throws IOException {
        // A new file is written with false, which print turns into append mode on the empty file;
        // an existing one is written with true, which truncates it, so the file ends up holding
        // only this data. createNewFile throws when the folder is missing.
        File file = new File(filePath);
        if (!file.exists()) {
            file.createNewFile();
            print(data, filePath, false);
        } else {
            print(data, filePath, true);
        }
    }

    /**
     * 写入文件
     * @param data html内容
     * @param filePath 文件路径
     */
    public void print(String data, String filePath, boolean isOverride) {
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            // FileWriter's second argument means append, so isOverride true opens the file
            // truncated and false appends.
            fileWriter = new FileWriter(filePath, !isOverride);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(data);
            // A line separator is added after the data.
            bufferedWriter.newLine();
            bufferedWriter.flush();
            bufferedWriter.close();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // These closes cover the failure path; closing an already closed writer again has no
            // effect.
            try {
                if (bufferedWriter != null){
                    bufferedWriter.close();
                }
                if (fileWriter != null){
                    fileWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据url设置标题
     */
    private void setCurrentTitle(String url)
    {

        // Checks run in order and the first match wins; lower-case examine.html matches the index
        // page and the capitalized words match the temp file names, whose titles setCurrentUrl
        // stored under symptom, detail and related.
        if (url.contains("examine.html"))
        {
            String title = mHtmlTitleName.get("examine");
            mTitleBar.setTitleView(title);
        }
        else if (url.contains("Symptom"))
        {
            String title = mHtmlTitleName.get("symptom");
            mTitleBar.setTitleView(title);
        }
        else if (url.contains("Detail"))
        {
            String title = mHtmlTitleName.get("detail");
            mTitleBar.setTitleView(title);
        }
        else if (url.contains("Related"))
        {
            String title = mHtmlTitleName.get("related");
            mTitleBar.setTitleView(title);
        }
        else if (url.contains("index.html"))
        {
            // Other pages, such as index.html, take the document title the WebView reports.
            mTitleBar.setTitleView(mWebView.getTitle());
        }
    }

    /**
     * <h3> 记录下载bar是否被关闭</h3>
     *
     */
    private void markCloseDownloadBar(){
        // Records the kind of the page on screen; a URL matching none records nothing, and
        // showDownloadBar hides the bar on such pages anyway.
        if (mWebView.getUrl().contains("Symptom")){
            mIsCloseSymptomDownloadBar = true;
        }else if (mWebView.getUrl().contains("Detail")){
            mIsCloseDetailDownloadBar = true;
        }else if (mWebView.getUrl().contains("/app/book/disease/")){
            mIsCloseDiseaseDownloadBar = true;
        }
    }
    /** 症状是否关闭下载bar*/
    private boolean mIsCloseSymptomDownloadBar = false;
    /** 详情是否关闭下载bar*/
    private boolean mIsCloseDetailDownloadBar = false;
    /** 疾病百科是否关闭下载bar*/
    private boolean mIsCloseDiseaseDownloadBar = false;
    /**
     * 展示下载bar
     */
    private void showDownloadBar(String url){
        // Shown only on symptom, detail and disease pages whose bar was not closed; after closing
        // it on a symptom page it stays hidden on later symptom pages but still shows on a detail
        // page.
        if ((url.contains("Symptom") && !mIsCloseSymptomDownloadBar)
                || (url.contains("Detail") && !mIsCloseDetailDownloadBar)
                || (url.contains("/app/book/disease/") && !mIsCloseDiseaseDownloadBar)){
            downloadView.setVisibility(View.VISIBLE);
        }else {
            downloadView.setVisibility(View.GONE);
        }
    }

    private void isShowRadioGroup(String url){
        // The host must be MainActivity; its bottom radio group shows only on the index page.
        if (url.contains("examine.html")){
            ((MainActivity)getActivity()).setRadioGroupVisible();
        }else {
            ((MainActivity)getActivity()).setRadioGroupGone();
        }
    }

    /**
     * 各页面的标题
     */
    private Map<String, String>mHtmlTitleName = new HashMap<String, String>();

    /**
     * 获取当前页面的主标题
     * @return 主标题
     */
    private String getCurrentTitle(){
        // Reads the title from mCurrentUrl, so it follows the last intercepted link rather than
        // the page on screen.
        return getQueryParameter(mCurrentUrl, "title");
    }

    private void goBack()
    {
        if (mWebView.canGoBack())
        {
            mWebView.goBack();
        }
    }

    /**
     * Returns true when it handled back by moving the WebView back, false so the caller handles
     * back itself.
     */
    public boolean onKeyDown(){
        boolean isReturn;
        if (mWebView != null && mWebView.canGoBack()){
            mWebView.goBack();
            isReturn = true;
        }else {
            isReturn = false;
        }
        return isReturn;
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mWebView != null)
        {
            mWebView.onDestroy();
        }
    }

    /**
     * 自定义WebViewClient，拦截链接自行加载，页面加载完成后更新标题栏和下载bar
     */
    private class MyWebViewClient extends CustomWebView.CustomWebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Uses getUrl rather than the url argument, so title, bar, radio group and back arrow
            // follow the WebView's current entry.
            super.onPageFinished(view, url);
            setCurrentTitle(mWebView.getUrl());
            showDownloadBar(mWebView.getUrl());
            isShowRadioGroup(mWebView.getUrl());
            // Runs after setCurrentUrl's choice, so the back arrow ends up set by this URL test.
            if (mWebView.getUrl().contains("examine.html")){
                mTitleBar.setLeftViewIsGone();
            }else {
                mTitleBar.setLeftViewIsBack();
            }
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // setCurrentUrl must run before loadData so the title and type read from mCurrentUrl
            // belong to this link.
            setCurrentUrl(url);
            loadData(url);
            // Always true: the WebView never follows a link on its own, and loadData decides what
            // to load.
            return true;
        }
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl)
        {
            // Any reported error shows the failure view; tapping it clears the loading state and
            // reload loads mCurrentUrl or the index page.
            mLoadingView.setLoadFailVisible("加载失败");
            mLoadingView.setOnLoadingViewListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    mLoadingView.setLoading(false);
                    reload();
                }
            });
        }

    }

    /**
     * 自定义WebChromeClient主要处理中间的progressbar
     */
    private class MyWebChromeClient extends CustomWebView.CustomWebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int progress)
        {

            // Full progress is set as zero, which empties the bar once a page has loaded.
            if (progress == 100){
                progress = 0;
            }
            mProgressBar.setProgress(progress);
            // Only at exactly 40 percent does a script pass the page's html innerHTML, wrapped in
            // head tags, to showSource on local_obj; a load whose progress skips 40 never runs it.
            if (progress == 40)
            {
                mWebView.loadUrl("javascript:window.local_obj.showSource('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        }
    }

}
