/*
 * Holds a list of ad strings together with a single redirect address.
 */
package callara.client.android.controller.bean;

import java.util.List;

public class StartAdsBean {

    public List<String > ads;
    public String redirectUrl;
}
