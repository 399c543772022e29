/*
 * Reduces a hop list that has already been sorted and tagged by IpAnalyseTask into a few key hops
 * for a link view. checkFamilyIps and checkIpsPre return the first local hop, an optional middle
 * hop and the final hop. checkIps also adds an operator boundary found by judgeNetwork and a
 * province change found by judgeProv. All three depend on type and operator having been set, and
 * they index into the list directly, so callers must pass at least two entries.
 */
package com.huawei.hwbest.analyze;

import android.text.TextUtils;

import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * IpAnalyseUtils.
 */
public class IpAnalyseUtils {

    /**
     * Address prefix that getIpBean skips when looking for the second hop.
     */
    private static final String FAM_IP = "192.168";

    private static final int NUM2 = 2;

    private IpAnalyseUtils() {

    }

    /**
     * 检查家庭网络ip.
     *
     * @param ipBeans ipBeans
     * @return 链路ip
     */
    public static Optional<List<IpBean>> checkFamilyIps(List<IpBean> ipBeans) {
        // Checks only positions 0 and 1 for a local (type 0) hop with a valid address. The result
        // is that hop plus the last hop, or an empty Optional if neither qualifies.
        IpBean ip1 = null;
        for (int i = 0; i < NUM2; i++) {
            IpBean ipBean = ipBeans.get(i);
            if (ipBean.getType() == 0 && ToastUtil.isValidIp(ipBean.getIpAddress())) {
                ip1 = ipBean;
                break;
            }
        }
        if (ip1 == null) {
            return Optional.empty();
        }
        List<IpBean> linkIps = new ArrayList<>();
        linkIps.add(ip1);
        linkIps.add(ipBeans.get(ipBeans.size() - 1));
        return Optional.of(linkIps);
    }

    /**
     * 精细判断.
     *
     * @param ipBeans ipBeans
     * @return List
     */
    public static List<IpBean> checkIps(List<IpBean> ipBeans) {
        // The result always has seven slots in this order: ip1, ip2, operator pair (two slots),
        // region, broadband, last hop. The pair and region slots may be null, while any failed
        // required search returns null for the whole list.
        String familyProv = null;
        IpBean ip1 = getIpBean(ipBeans, 0, 0);
        if (ip1 == null) {
            return null;
        }
        // The second hop is searched from just after ip1 up to size minus 3, and must be a valid
        // address outside the 192.168 prefix.
        IpBean ip2 = getIpBean(ipBeans, NUM2, ipBeans.indexOf(ip1) + 1);
        if (ip2 == null) {
            return null;
        }
        int nextI = ipBeans.indexOf(ip2) + 1;
        IpBean broadband = null;
        // Scans backwards from the second-to-last hop down to just after ip2, so broadband is the
        // latest valid hop before the final one. For example, with 10 hops the scan starts at
        // index 8.
        for (int j = ipBeans.size() - NUM2; j >= nextI; j--) {
            IpBean ipBean = ipBeans.get(j);
            if (ToastUtil.isValidIp(ipBean.getIpAddress())) {
                broadband = ipBean;
                break;
            }
        }
        if (broadband == null) {
            return null;
        }
        List<IpBean> linkIps = new ArrayList<>();
        linkIps.add(ip1);
        linkIps.add(ip2);
        // 判断运营商
        judgeNetwork(nextI, ipBeans, linkIps);
        // 判断地域信息
        if (ip2.getData() != null && ip2.getData().size() >= NUM2) {
            // Element 1 of ip2's data seeds the home province. If it is absent, judgeProv takes
            // the first non-empty province it meets instead.
            familyProv = ip2.getData().get(1);
        }
        judgeProv(nextI, familyProv, ipBeans, linkIps);
        linkIps.add(broadband);
        linkIps.add(ipBeans.get(ipBeans.size() - 1));
        return linkIps;
    }

    /**
     * 预判断.
     *
     * @param ipBeans ipBeans
     * @return List
     */
    public static List<IpBean> checkIpsPre(List<IpBean> ipBeans) {
        // Returns four hops: the first local hop, the first operator hop, the latest valid hop
        // after it, and the last hop. It returns null if any of the searches fails.
        IpBean ip1 = getIpBean(ipBeans, 0, 0);
        if (ip1 == null) {
            return null;
        }
        // 第一个运营商，作为tel
        IpBean tel = null;
        // 按顺序找到一个运营商就可以了
        int nextI = 0;
        // The scan starts at 0 rather than after ip1; this is harmless because ip1 is type 0 and
        // the match must be type 1.
        for (int i = 0; i < ipBeans.size() - NUM2; i++) {
            IpBean ipBean = ipBeans.get(i);
            if (ipBean.getType() == 1 && ToastUtil.isValidIp(ipBean.getIpAddress())) {
                nextI = i + 1;
                tel = ipBean;
                break;
            }
        }
        if (tel == null) {
            return null;
        }
        IpBean broadband = null;
        // Backward scan like the one in checkIps, but bounded below by the hop just after tel.
        for (int j = ipBeans.size() - NUM2; j >= nextI; j--) {
            IpBean ipBean = ipBeans.get(j);
            if (ToastUtil.isValidIp(ipBean.getIpAddress())) {
                broadband = ipBean;
                break;
            }
        }
        if (broadband == null) {
            return null;
        }
        List<IpBean> ips = new ArrayList<>();
        ips.add(ip1);
        ips.add(tel);
        ips.add(broadband);
        ips.add(ipBeans.get(ipBeans.size() - 1));
        return ips;
    }

    /**
     * type 0 scans from i up to index 1 for a valid local hop. type NUM2 scans from i up to size
     * minus 3 for a valid address outside 192.168. Any other type returns null.
     */
    private static IpBean getIpBean(List<IpBean> ipBeans, int type, int i) {
        if (type == 0) {
            for (int j = i; j < NUM2; j++) {
                IpBean ipBean = ipBeans.get(j);
                if (ipBean.getType() == 0 && ToastUtil.isValidIp(ipBean.getIpAddress())) {
                    return ipBean;
                }
            }
        } else if (type == NUM2) {
            for (int j = i; j < ipBeans.size() - NUM2; j++) {
                IpBean ipBean = ipBeans.get(j);
                if (!ipBean.getIpAddress().startsWith(FAM_IP)
                        && ToastUtil.isValidIp(ipBean.getIpAddress())) {
                    return ipBean;
                }
            }
        }
        return null;
    }

    /**
     * True only when neither hop's operator equals the cloud label tested here; the other cloud
     * checks follow the same pattern.
     */
    private static boolean judgeAliaCloud(IpBean email, IpBean telecom) {
        return !email.getOperator().equals("阿里云")
                && !telecom.getOperator().equals("阿里云");
    }

    private static boolean judgeEmpty(IpBean email, IpBean telecom) {
        return !TextUtils.isEmpty(email.getOperator()) && !TextUtils.isEmpty(telecom.getOperator());
    }

    private static boolean judgeHuaweiCloud(IpBean email, IpBean telecom) {
        return !email.getOperator().equals("华为云")
                && !telecom.getOperator().equals("华为云");
    }

    /**
     * Looks for the first adjacent pair, starting at nextI, where the first hop is an operator hop
     * and both operators are set and differ. The pair must also pass judgeSponsor and the three
     * cloud checks. Either that pair or two nulls is appended to linkIps.
     */
    private static void judgeNetwork(int nextI, List<IpBean> ipBeans, List<IpBean> linkIps) {
        IpBean email = null;
        IpBean telecom = null;
        for (int i = nextI; i < ipBeans.size() - 1; i++) {
            IpBean ipBean1 = ipBeans.get(i);
            IpBean ipBean2 = ipBeans.get(i + 1);
            // judgeEmpty comes before the equals calls in this && chain, so the later checks never
            // see a null operator.
            if (ipBean1.getType() == 1
                    && judgeEmpty(ipBean1, ipBean2)
                    && judgeSponsor(ipBean1, ipBean2)
                    && !ipBean1.getOperator().equals(ipBean2.getOperator())
                    && judgeTecentCloud(ipBean1, ipBean2)
                    && judgeHuaweiCloud(ipBean1, ipBean2)
                    && judgeAliaCloud(ipBean1, ipBean2)) {
                email = ipBean1;
                telecom = ipBean2;
                break;
            }
        }
        // 未找到时也会加入null
        linkIps.add(email);
        linkIps.add(telecom);
    }

    /**
     * Adds exactly one slot to linkIps: a region entry when two different provinces are found,
     * otherwise null.
     */
    private static void judgeProv(int nextI, String familyProv, List<IpBean> ipBeans,
                                  List<IpBean> linkIps) {
        // 只有找到与本省不同的省份时才有值
        String broadbandProv = null;
        // Reads data element 1 from each hop starting at nextI. The first non-empty value fills
        // familyProv if it is still empty, and the first value that differs from it becomes
        // broadbandProv. Example: an empty familyProv and provinces A, A, B give A and B.
        for (int i = nextI; i < ipBeans.size(); i++) {
            IpBean ipBean = ipBeans.get(i);
            if (ipBean.getData() == null || ipBean.getData().size() < NUM2) {
                continue;
            }
            String prov = ipBean.getData().get(1);
            if (!StringUtil.isEmpty(prov)) {
                if (StringUtil.isEmpty(familyProv)) {
                    familyProv = prov;
                } else if (!familyProv.equals(prov)) {
                    broadbandProv = prov;
                    break;
                }
            }
        }
        IpBean region = null;
        if (!StringUtil.isEmpty(broadbandProv)) {
            // A synthetic entry that reuses its fields: operator holds the home province and
            // ipAddress holds the differing province.
            region = new IpBean("");
            region.setOperator(familyProv);
            region.setIpAddress(broadbandProv);
        }
        // 本省有可能出现null
        linkIps.add(region);
    }

    /**
     * False only when the two hops carry the two operator labels named here, in either order, so a
     * change between them does not count as an operator boundary.
     */
    private static boolean judgeSponsor(IpBean email, IpBean telecom) {
        return (!email.getOperator().equals("移动")
                || !telecom.getOperator().equals("铁通"))
                && (!email.getOperator().equals("铁通")
                || !telecom.getOperator().equals("移动"));
    }

    private static boolean judgeTecentCloud(IpBean email, IpBean telecom) {
        return !email.getOperator().equals("腾讯云")
                && !telecom.getOperator().equals("腾讯云");
    }

}
