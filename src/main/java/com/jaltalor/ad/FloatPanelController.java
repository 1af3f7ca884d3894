/*
 * Drives the game's ad placements: each placement tag in sequenceMap names a staged list of task
 * keys, and taskMap turns those keys into AdBase tasks that load, show and dismiss ads. initLayers
 * has to run first, because it finds the container layers in the root view, registers the
 * sequences and tasks, and seeds the rotation counters; it or bindActivity also installs the
 * AdBase.handler that the retry chains post to. startSequence rotates a stage's first key group by
 * a counter kept in AdManager and appends the second group as fallbacks. It then either shows the
 * first ready task while preloading the others, or tries the keys one after another. The
 * handleCode methods read integer flags from AdManager.config.data, dismiss competing tags and
 * start one sequence, and pendingKey names the follow-up that finishPendingKey runs when a show
 * chain gives up.
 */
package com.jaltalor.ad;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import ad.res.R;
import com.StringDecoder;
import com.petterp.floatingx.assist.FxGravity;
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.jaltalor.util.AdReport;
import com.jaltalor.util.DelayedTaskHandler;
import com.jaltalor.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FloatPanelController {

    /**
     * Created lazily by getInstance, which is also the only place in this class that sets
     * mainHandler.
     */
    private static FloatPanelController instance;
    private Activity activity;
    /**
     * Follow-up action that finishPendingKey dispatches on by substring. It is set by
     * setPendingKey and advanceCycle, and cleared by finishPendingKey and resetPopupState.
     */
    private String pendingKey;
    /**
     * Keeps the pendingKey that advanceCycle pushed aside when it started a cycle, so that the
     * next non-cycle call can put it back; it is null until the first cycle starts.
     */
    private String previousKey;
    //标签对应的广告序列
    private Map<String, String[][][]> sequenceMap = new HashMap<>();
    //广告 key 对应的任务
    private Map<String, AdBase> taskMap = new HashMap<>();
    /**
     * Holds whichever of topLayers, centerLayers or sideLayers was selected last. getLayerByKey
     * reads it, and resetAfterDelay and restartAfterDelay compare it by identity. That comparison
     * works because only those three map objects, or the initial empty map, are ever assigned
     * here. Until a template sequence or handler selects one, every lookup returns null.
     */
    private Map<String, FrameLayout> activeLayers = new HashMap<>();
    /**
     * topLayers, centerLayers and sideLayers each map all four template keys to a single
     * container, filled by initLayers.
     */
    private Map<String, FrameLayout> topLayers = new HashMap<>();
    private Map<String, FrameLayout> centerLayers = new HashMap<>();
    private Map<String, FrameLayout> sideLayers = new HashMap<>();
    private Map<String, FrameLayout> visibleLayers = new HashMap<>();
    private Map<String, FrameLayout> mainLayers = new HashMap<>();
    private Map<String, FrameLayout> bottomLayers = new HashMap<>();
    /**
     * Counts handleCode03 runs since the last cycle started; advanceCycle tests it against
     * cycleLength and resets it to zero when a cycle begins.
     */
    private int cycleCount;
    /**
     * advanceCycle overwrites this with c09 + 1 before each use.
     */
    private int cycleLength = 3;
    private String emptyText = StringDecoder.decode(new byte[]{}, "");
    /**
     * Layout shared by every sequence: the first index is the stage passed to startSequence, and
     * startPage always passes stage 1. Each stage holds two key groups. Group 0 is rotated by the
     * tag's counter and tried first. Group 1 is appended unrotated as fallbacks, and any of its
     * tasks already showing are dismissed first. An empty group 0, as in both stages of this NONE
     * sequence, makes startSequence return false.
     */
    private String[][][] sequenceA = new String[][][]{
            //0
            {
                    {},
                    {}
            },
            //1
            {
                    {},
                    {},
            },
    };

    /**
     * FLOAT: stage 1 offers the two float tasks that initLayers places in bottomRightLayer.
     */
    private String[][][] sequenceB = new String[][][]{
            //0
            {
                    {},
                    {}
            },
            //1
            {
                    {PanelKeys.FLOAT_1, PanelKeys.FLOAT_2},
                    {}
            },

    };

    private String[][][] sequenceC = new String[][][]{
            //0
            {
                    {},
                    {}
            },
            //1
            {
                    {},
                    {}
            },

    };

    /**
     * REWARD: stage 0 group 0 is also what isAnyTaskRunning checks and preloads. Stage 1 falls
     * back to the two primary panel tasks, dismissing them first if they are showing.
     */
    private String[][][] sequenceD = new String[][][]{
            //0
            {
                    {PanelKeys.REWARD_1, PanelKeys.REWARD_2},
                    {},
            },
            //1
            {
                    {PanelKeys.REWARD_1, PanelKeys.REWARD_2},
                    {PanelKeys.PANEL_PRIMARY_1, PanelKeys.PANEL_PRIMARY_2}
            },

    };

    /**
     * PANEL_PRIMARY uses the same two keys in both stages and has no fallbacks.
     */
    private String[][][] sequenceE = new String[][][]{
            //0
            {
                    {PanelKeys.PANEL_PRIMARY_1, PanelKeys.PANEL_PRIMARY_2},
                    {},
            },
            //1
            {
                    {PanelKeys.PANEL_PRIMARY_1, PanelKeys.PANEL_PRIMARY_2},
                    {},
            },

    };
    /**
     * BANNER: stage 1 appends the bottom banners as fallbacks, so starting it also dismisses any
     * bottom banner already showing.
     */
    private String[][][] sequenceF = new String[][][]{
            //0
            {
                    {PanelKeys.BANNER_1, PanelKeys.BANNER_2},
                    {},
            },
            //1
            {
                    {PanelKeys.BANNER_1, PanelKeys.BANNER_2},
                    {PanelKeys.BOTTOM_BANNER_1, PanelKeys.BOTTOM_BANNER_2}
            },

    };

    /**
     * BANNER_TOP: only stage 1 has keys, the two top banners in topLayer.
     */
    private String[][][] sequenceG = new String[][][]{
            //0
            {
                    {},
                    {}
            },
            //1
            {
                    {PanelKeys.TOP_BANNER_1, PanelKeys.TOP_BANNER_2},
                    {},
            },

    };
    /**
     * BANNER_BOTTOM: only stage 1 has keys, the two bottom banners in bottomLayer; with no
     * fallbacks, starting it dismisses nothing.
     */
    private String[][][] sequenceH = new String[][][]{
            //0
            {
                    {},
                    {}
            },
            //1
            {
                    {PanelKeys.BOTTOM_BANNER_1, PanelKeys.BOTTOM_BANNER_2},
                    {}
            },

    };

    /**
     * Double-checked creation of the singleton. The first creation also builds mainHandler on the
     * main looper, so advanceCycle and the schedule methods depend on the instance having been
     * obtained here.
     */
    public static FloatPanelController getInstance() {
        if (instance == null) {
            synchronized (FloatPanelController.class) {
                if (instance == null) {
                    instance = new FloatPanelController();
                    mainHandler = new DelayedTaskHandler(Looper.getMainLooper());
                }
            }
        }
        return instance;
    }

    private View rootView;
    private FrameLayout topRightLayer,topLayer,bottomLayer;

    private FrameLayout bottomRightLayer,centerLayer,topLeftLayer;
    private FrameLayout currentLayer;
    private FrameLayout leftLayer,rightLayer,sideLayer;

    /**
     * TEMPLATE_TOP: stage 1 rotates all four template tasks and falls back to the three secondary
     * panels, dismissing any of those that are showing.
     */
    private String[][][] sequenceI = new String[][][]{
            //0
            {
                    {PanelKeys.TEMPLATE_1, PanelKeys.TEMPLATE_2},
                    {},
            },
            //1
            {
                    {PanelKeys.TEMPLATE_1, PanelKeys.TEMPLATE_2, PanelKeys.TEMPLATE_3, PanelKeys.TEMPLATE_4},
                    {PanelKeys.PANEL_SECONDARY_1, PanelKeys.PANEL_SECONDARY_2, PanelKeys.PANEL_SECONDARY_3}
            }
    };

    /**
     * TEMPLATE_CENTER holds the same keys as the TEMPLATE_SIDE array that follows. The two differ
     * only in the layer map startSequence selects, and normalizeKey gives them one shared rotation
     * counter.
     */
    private String[][][] sequenceJ = new String[][][]{
            //0
            {
                    {PanelKeys.TEMPLATE_1, PanelKeys.TEMPLATE_2},
                    {},
            },
            //1
            {
                    {PanelKeys.TEMPLATE_1, PanelKeys.TEMPLATE_2, PanelKeys.TEMPLATE_3, PanelKeys.TEMPLATE_4},
                    {}
            }
    };
    private String[][][] sequenceK = new String[][][]{
            //0
            {
                    {PanelKeys.TEMPLATE_1, PanelKeys.TEMPLATE_2},
                    {},
            },
            //1
            {
                    {PanelKeys.TEMPLATE_1, PanelKeys.TEMPLATE_2, PanelKeys.TEMPLATE_3, PanelKeys.TEMPLATE_4},
                    {}
            }
    };

    /**
     * PANEL_SECONDARY mirrors TEMPLATE_TOP, with the secondary panels first and the four template
     * tasks as fallbacks.
     */
    private String[][][] sequenceL = new String[][][]{
            //0
            {
                    {PanelKeys.PANEL_SECONDARY_1, PanelKeys.PANEL_SECONDARY_2, PanelKeys.PANEL_SECONDARY_3},
                    {},
            },
            //1
            {
                    {PanelKeys.PANEL_SECONDARY_1, PanelKeys.PANEL_SECONDARY_2, PanelKeys.PANEL_SECONDARY_3},
                    {PanelKeys.TEMPLATE_1, PanelKeys.TEMPLATE_2, PanelKeys.TEMPLATE_3, PanelKeys.TEMPLATE_4},
            }
    };
    /**
     * checkRepeatCount uses maxRetry + 1 as its interval, so the value 1 lets every second counted
     * call through.
     */
    private int maxRetry = 1;
    private int minRetry = 0;

    /**
     * Runs the delayed cycle, return and restart steps on the main thread; it is static and set
     * only in getInstance.
     */
    private static DelayedTaskHandler mainHandler ;

    private int leftMarginTop = 170;
    private int rightMarginBottom = 60;
    private int leftMarginBottom = 200;
    private FxGravity rightGravity = FxGravity.RIGHT_OR_TOP;

    private int rightMarginStart = 0;
    private int rightMarginEnd = 0;
    private int rightMarginTop = 0;
    private int rightMarginOffset = 0;

    private FxGravity leftGravity = FxGravity.LEFT_OR_TOP;
    private int leftMarginHeight = 140;
    private int leftMarginStart = 0;
    private int leftMarginEnd = 0;
    private int leftMarginOffset = 0;

    public FxGravity getRightGravity() {
        return rightGravity;
    }
    /**
     * Returns pixels, not dp. Side 0 picks rightMarginBottom, 1 start, 2 end and 3 top, and any
     * other value gives 0. The chosen dp value is converted by DisplayUtil.dp2px using the
     * application instance.
     */
    public int getRightMarginDp(int side) {
        int margin;
        switch (side){
            case 0:
                margin = rightMarginBottom;
                break;
            case 1:
                margin = rightMarginStart;
                break;
            case 2:
                margin = rightMarginEnd;
                break;
            case 3:
                margin = rightMarginTop;
                break;
            default:
                margin = 0;
                break;
        }
        return DisplayUtil.dp2px(App.getInstance(), margin);
    }
    public FxGravity getLeftGravity() {
        return leftGravity;
    }
    /**
     * Same scheme for the left edge: side 0 is leftMarginHeight, 1 start, 2 end, 3 offset, and
     * anything else 0, converted to pixels.
     */
    public int getLeftMarginDp(int side) {
        int margin;
        switch (side){
            case 0:
                margin = leftMarginHeight;
                break;
            case 1:
                margin = leftMarginStart;
                break;
            case 2:
                margin = leftMarginEnd;
                break;
            case 3:
                margin = leftMarginOffset;
                break;
            default:
                margin = 0;
                break;
        }
        return DisplayUtil.dp2px(App.getInstance(), margin);
    }
    /**
     * Only swaps the activity; unlike bindActivity it leaves AdBase.handler as it was.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
    /**
     * Replaces AdBase.handler with a new main-looper handler, which the retry steps in
     * runSequenceChain and runTaskChain post to, and then stores the activity.
     */
    public void bindActivity(Activity activity) {
        AdBase.handler = new DelayedTaskHandler(Looper.getMainLooper());
        this.activity = activity;
    }
    /**
     * Must run before any sequence starts: it fills sequenceMap and taskMap, and without them
     * startSequence reports every tag as unknown. Both maps are cleared first, so calling it again
     * with a new root view rebuilds every task against the new containers. The three layer maps
     * are not cleared, but the same keys are overwritten.
     */
    public void initLayers(Activity activity, View rootView) {
        AdBase.handler = new DelayedTaskHandler(Looper.getMainLooper());
        this.activity = activity;
        this.rootView = rootView;
        topLayer = rootView.findViewById(R.id.top_layer);
        bottomRightLayer = rootView.findViewById(R.id.bottom_right_layer);
        bottomLayer = rootView.findViewById(R.id.bottom_layer);
        sideLayer = rootView.findViewById(R.id.side_layer);
        topRightLayer = rootView.findViewById(R.id.top_right_layer);
        centerLayer = rootView.findViewById(R.id.center_layer);
        topLeftLayer = rootView.findViewById(R.id.top_left_layer);
        leftLayer = rootView.findViewById(R.id.left_layer);
        rightLayer = rootView.findViewById(R.id.right_layer);
        sequenceMap.clear();
        taskMap.clear();

        // NONE maps to sequenceA, whose empty groups make startSequence return false for that tag.
        sequenceMap.put(PanelTags.NONE, sequenceA);
        sequenceMap.put(PanelTags.FLOAT, sequenceB);
        sequenceMap.put(PanelTags.BANNER_TOP, sequenceG);
        sequenceMap.put(PanelTags.BANNER_BOTTOM, sequenceH);
        sequenceMap.put(PanelTags.BANNER, sequenceF);
        sequenceMap.put(PanelTags.REWARD, sequenceD);
        sequenceMap.put(PanelTags.TEMPLATE_CENTER, sequenceJ);
        sequenceMap.put(PanelTags.TEMPLATE_SIDE, sequenceK);
        sequenceMap.put(PanelTags.PANEL_SECONDARY, sequenceL);
        sequenceMap.put(PanelTags.TEMPLATE_TOP, sequenceI);
        sequenceMap.put(PanelTags.PANEL_PRIMARY, sequenceE);
        // Both float tasks share bottomRightLayer and the FLOAT tag, so stopTasksByTag with FLOAT
        // dismisses either one.
        TemplateFloatAd floatAd1 = new TemplateFloatAd(PanelTags.FLOAT, PanelKeys.FLOAT_1, 600000L,
                bottomRightLayer);
        taskMap.put(PanelKeys.FLOAT_1, floatAd1);
        TemplateFloatAd floatAd2 = new TemplateFloatAd(PanelTags.FLOAT, PanelKeys.FLOAT_2, 600000L,
                bottomRightLayer);
        taskMap.put(PanelKeys.FLOAT_2,floatAd2);
        // Each banner pair shares a container and a tag, so a single stopTasksByTag call dismisses
        // both tasks of the pair.
        MiBannerAd ad3_1 = new MiBannerAd(PanelTags.BANNER_TOP, PanelKeys.TOP_BANNER_1, 300000L,
                topLayer);
        taskMap.put(PanelKeys.TOP_BANNER_1,ad3_1);
        MiBannerAd ad3_2 = new MiBannerAd(PanelTags.BANNER_TOP, PanelKeys.TOP_BANNER_2, 300000L,
                topLayer);
        taskMap.put(PanelKeys.TOP_BANNER_2,ad3_2);

        MiBannerAd ad4_1 = new MiBannerAd(PanelTags.BANNER_BOTTOM, PanelKeys.BOTTOM_BANNER_1, 300000L,
                bottomLayer);
        taskMap.put(PanelKeys.BOTTOM_BANNER_1,ad4_1);
        MiBannerAd ad4_2 = new MiBannerAd(PanelTags.BANNER_BOTTOM, PanelKeys.BOTTOM_BANNER_2, 300000L,
                bottomLayer);
        taskMap.put(PanelKeys.BOTTOM_BANNER_2,ad4_2);



        // Reward tasks are built without a container layer.
        RewardVideoAdWrapper act1_5 = new RewardVideoAdWrapper(PanelTags.REWARD, PanelKeys.REWARD_1, 600000L);
        taskMap.put(PanelKeys.REWARD_1,act1_5);
        RewardVideoAdWrapper act2_5 = new RewardVideoAdWrapper(PanelTags.REWARD, PanelKeys.REWARD_2, 600000L);
        taskMap.put(PanelKeys.REWARD_2,act2_5);
        // All four template tasks carry the TEMPLATE_TOP tag and receive topRightLayer and
        // rightLayer, whichever sequence later starts them. stopTasksByTag with TEMPLATE_TOP
        // therefore reaches them, while the TEMPLATE_CENTER and TEMPLATE_SIDE tags match none of
        // the tasks registered here.
        TemplateAdManager act6_5 = new TemplateAdManager(PanelTags.TEMPLATE_TOP, PanelKeys.TEMPLATE_1,  600000L,
                topRightLayer, rightLayer);
        taskMap.put(PanelKeys.TEMPLATE_1,act6_5);
        TemplateAdManager act7_5 = new TemplateAdManager(PanelTags.TEMPLATE_TOP, PanelKeys.TEMPLATE_2,  600000L,
                topRightLayer, rightLayer);
        taskMap.put(PanelKeys.TEMPLATE_2,act7_5);
        TemplateAdManager act8_5 = new TemplateAdManager(PanelTags.TEMPLATE_TOP, PanelKeys.TEMPLATE_3,  600000L,
                topRightLayer, rightLayer);
        taskMap.put(PanelKeys.TEMPLATE_3,act8_5);
        TemplateAdManager act9_5 = new TemplateAdManager(PanelTags.TEMPLATE_TOP, PanelKeys.TEMPLATE_4,  600000L,
                topRightLayer, rightLayer);
        taskMap.put(PanelKeys.TEMPLATE_4,act9_5);
        //随机初始化轮播起始位置
        AdManager.setCounter(normalizeKey(PanelTags.TEMPLATE_TOP)+PanelTags.INDEX_SUFFIX, (int)(System.currentTimeMillis()%100));
        // normalizeKey sends center and side to the same group key, so this line and the next
        // write one counter and the later value stands. With millis % 100 equal to 37, four
        // template keys begin at 37 % 4 = 1, which is TEMPLATE_2.
        AdManager.setCounter(normalizeKey(PanelTags.TEMPLATE_CENTER)+PanelTags.INDEX_SUFFIX, (int)(System.currentTimeMillis()%100));
        AdManager.setCounter(normalizeKey(PanelTags.TEMPLATE_SIDE)+PanelTags.INDEX_SUFFIX, (int)(System.currentTimeMillis()%100));

        // These maps are what getLayerByKey answers from once a selection is made: top templates
        // go to topRightLayer, center templates to centerLayer and side templates to topLeftLayer.
        topLayers.put(PanelKeys.TEMPLATE_1,topRightLayer);
        topLayers.put(PanelKeys.TEMPLATE_2,topRightLayer);
        topLayers.put(PanelKeys.TEMPLATE_3,topRightLayer);
        topLayers.put(PanelKeys.TEMPLATE_4,topRightLayer);

        centerLayers.put(PanelKeys.TEMPLATE_1,centerLayer);
        centerLayers.put(PanelKeys.TEMPLATE_2,centerLayer);
        centerLayers.put(PanelKeys.TEMPLATE_3,centerLayer);
        centerLayers.put(PanelKeys.TEMPLATE_4,centerLayer);

        sideLayers.put(PanelKeys.TEMPLATE_1,topLeftLayer);
        sideLayers.put(PanelKeys.TEMPLATE_2,topLeftLayer);
        sideLayers.put(PanelKeys.TEMPLATE_3,topLeftLayer);
        sideLayers.put(PanelKeys.TEMPLATE_4,topLeftLayer);
        ActivityPanelTask act11_5 = new ActivityPanelTask(PanelTags.PANEL_PRIMARY, PanelKeys.PANEL_PRIMARY_1,  600000L,true);
        taskMap.put(PanelKeys.PANEL_PRIMARY_1,act11_5);
        ActivityPanelTask act12_5 = new ActivityPanelTask(PanelTags.PANEL_PRIMARY, PanelKeys.PANEL_PRIMARY_2,  600000L,true);
        taskMap.put(PanelKeys.PANEL_PRIMARY_2,act12_5);
        ActivityPanelTask act13_5 = new ActivityPanelTask(PanelTags.PANEL_SECONDARY, PanelKeys.PANEL_SECONDARY_1,  600000L,false);
        taskMap.put(PanelKeys.PANEL_SECONDARY_1,act13_5);
        ActivityPanelTask act14_5 = new ActivityPanelTask(PanelTags.PANEL_SECONDARY, PanelKeys.PANEL_SECONDARY_2, 600000L,false);
        taskMap.put(PanelKeys.PANEL_SECONDARY_2,act14_5);
        ActivityPanelTask act15_5 = new ActivityPanelTask(PanelTags.PANEL_SECONDARY, PanelKeys.PANEL_SECONDARY_3,  600000L,false);
        taskMap.put(PanelKeys.PANEL_SECONDARY_3,act15_5);
        // Written with the raw tag rather than through normalizeKey. It is still the key
        // startSequence reads, because normalizeKey passes other non-empty tags through unchanged.
        AdManager.setCounter(PanelTags.PANEL_SECONDARY+PanelTags.INDEX_SUFFIX, (int)(System.currentTimeMillis()%100));

    }
    /**
     * Dismisses every showing task in taskMap and leaves hidden ones alone. Nothing is
     * unregistered, so sequences can be started again straight afterwards.
     */
    public void stopRunningTasks() {
        AdReport.debug(StringDecoder.decode(new byte[]{}, ""));
        for (String taskKey : taskMap.keySet()) {
            AdBase currentTask =  taskMap.get(taskKey);
            if(currentTask!=null && currentTask.isShowing()){
                AdReport.debug(StringDecoder.decode(new byte[]{}, "")+currentTask.tag);
                currentTask.dismiss();
            }
        }
    }
    /**
     * The log line runs before the check, and a null or empty tag returns before the scan.
     * Matching is exact string equality against each task's tag, and only tasks whose isShowing is
     * true are dismissed.
     */
    public void stopTasksByTag(String tag) {
        AdReport.debug(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), tag));
        if(TextUtils.isEmpty(tag)){
            return;
        }
        for (String taskKey : taskMap.keySet()) {
            AdBase currentTask =  taskMap.get(taskKey);
            if (currentTask!=null&&currentTask.tag!=null && (currentTask.tag.equals(tag))) {
                AdReport.debug(StringDecoder.decode(new byte[]{}, "")+taskKey+ StringDecoder.decode(new byte[]{}, "")+currentTask.tag);
                if(currentTask.isShowing()){
                    currentTask.dismiss();
                }
            }
        }
    }
    /**
     * Matches tasks whose tag equals the tag with the index appended; for example, tag "x" with
     * index 2 matches "x2".
     */
    public void stopTasksByTagAndIndex(String tag,int index) {
        AdReport.debug(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), tag, index));
        if(TextUtils.isEmpty(tag)){
            return;
        }
        for (String taskKey : taskMap.keySet()) {
            AdBase currentTask =  taskMap.get(taskKey);
            if(currentTask!=null){
                if(currentTask.tag.equals(tag+index) && currentTask.isShowing()){
                    currentTask.dismiss();
                }
            }

        }

    }

    /**
     * Always runs stage 1 with no caller callback. The result is startSequence's, and most callers
     * in this class ignore it.
     */
    public boolean startPage(String index) {
        AdReport.debug(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), index));
        return startSequence(index,1, null);
    }
    /**
     * Maps a tag to the name of its rotation counter. TEMPLATE_CENTER and TEMPLATE_SIDE share
     * TEMPLATE_INNER_GROUP, TEMPLATE_TOP uses TEMPLATE_TOP_GROUP, and any other non-empty tag is
     * its own key. A null or empty tag gives a fixed decoded string.
     */
    private String normalizeKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return StringDecoder.decode(new byte[]{}, "");
        }
        if (key.equals(PanelTags.TEMPLATE_CENTER) || key.equals(PanelTags.TEMPLATE_SIDE)) {
            return PanelTags.TEMPLATE_INNER_GROUP;
        }
        if (key.equals(PanelTags.TEMPLATE_TOP)) {
            return PanelTags.TEMPLATE_TOP_GROUP;
        }
        return key;
    }

    /**
     * Returns true once a show or preload has been requested, not once an ad is visible. It
     * returns false for an unknown tag, an empty sequence, a stage past the end or an empty first
     * group. startIndex must not be negative.
     */
    public boolean startSequence(String sequenceKey, int startIndex, AdCallback callback) {
        // Only the three template tags change the layer selection. Every other tag keeps whatever
        // an earlier template call or handler chose, and that is what getLayerByKey and
        // getCurrentLayer keep reporting.
        if (PanelTags.TEMPLATE_TOP.equals(sequenceKey)) {
            activeLayers = topLayers;
            currentLayer = rightLayer;
        } else if (PanelTags.TEMPLATE_CENTER.equals(sequenceKey)) {
            activeLayers = centerLayers;
            currentLayer = null;
        } else if (PanelTags.TEMPLATE_SIDE.equals(sequenceKey)) {
            activeLayers = sideLayers;
            currentLayer = null;
        }
        String storageKey = normalizeKey(sequenceKey);
        AdReport.debug(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), sequenceKey, startIndex));
        // Read before the checks below; the counter moves on only when a stage with a non-empty
        // first group is found.
        int rotationOffset = AdManager.getCounter(storageKey+PanelTags.INDEX_SUFFIX);
        if (sequenceMap.containsKey(sequenceKey)) {
            String[][][] sequence = sequenceMap.get(sequenceKey);
            if (sequence == null || sequence.length == 0) {
                AdReport.debug(StringDecoder.decode(new byte[]{}, "")+sequenceKey);
                return false;
            }
            if (startIndex >= sequence.length) {
                AdReport.debug(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), sequence.length, startIndex));
                return false;
            } else {

                List<String> idList = new ArrayList<>();
                // Rotation example: offset 5 over four templates starts at 5 % 4 = 1, giving
                // TEMPLATE_2, 3, 4, 1. The increment further down makes the next call start at
                // TEMPLATE_3.
                Collections.addAll(idList,rotateKeys(sequence[startIndex][0], rotationOffset));
                if (idList.isEmpty()) {
                    AdReport.debug(StringDecoder.decode(new byte[]{}, "")+sequenceKey);
                    return false;
                } else {
                    AdReport.debug(StringDecoder.decode(new byte[]{}, "")+idList.size());
                    // Fallback keys are appended unrotated after the rotated group. Any of them
                    // that are showing are dismissed before the chain begins.
                    if(sequence[startIndex].length>1){
                        String[] secondGroup = sequence[startIndex][1];
                        if(secondGroup.length>0){
                            Collections.addAll(idList,secondGroup);
                            AdReport.debug(StringDecoder.decode(new byte[]{}, "")+idList.size());
                            for (String key : secondGroup) {
                                if(taskMap.containsKey(key)){
                                    AdBase task = taskMap.get(key);
                                    if(task!=null){
                                        if(task.isShowing()){
                                            task.dismiss();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Advanced even if no task below ends up showing, so a failed start still
                    // moves the rotation on.
                    AdManager.incrementCounter(storageKey+PanelTags.INDEX_SUFFIX);
                    AdReport.debug(StringDecoder.decode(new byte[]{}, "")+storageKey);
                    // 并发模式：其余广告同时预加载，优先展示已加载的广告
                    boolean concurrent = false;
                    // Of the registered tags that get this far, only FLOAT, BANNER_TOP and
                    // BANNER_BOTTOM skip this branch and run strictly in order.
                    if (PanelTags.TEMPLATE_TOP.equals(sequenceKey)
                            ||PanelTags.PANEL_PRIMARY.equals(sequenceKey)
                            ||PanelTags.PANEL_SECONDARY.equals(sequenceKey)
                            ||PanelTags.TEMPLATE_CENTER.equals(sequenceKey)
                            ||PanelTags.REWARD.equals(sequenceKey)
                            ||PanelTags.BANNER.equals(sequenceKey)
                            ||PanelTags.TEMPLATE_SIDE.equals(sequenceKey)
                    ) {
                        concurrent = true;
                        String firstCached = "";
                        // The first ready task in list order wins, so the rotated group is
                        // preferred over the fallbacks.
                        for (String idStr : idList) {
                            if(taskMap.containsKey(idStr)){
                                AdBase task = taskMap.get(idStr);
                                if(task!=null &&task.isReady()){
                                    AdReport.debug(StringDecoder.decode(new byte[]{}, "")+task.key);
                                    firstCached = task.key;
                                    break;
                                }
                            }
                        }
                        // The task about to be shown is removed; when none is ready, the first
                        // key, which runSequenceChain will try, is removed instead. The rest are
                        // preloaded. Example: REWARD with the list REWARD_2, REWARD_1,
                        // PANEL_PRIMARY_1, PANEL_PRIMARY_2 and only REWARD_1 ready shows REWARD_1
                        // and preloads from REWARD_2 onward.
                        List<String> lazyList = new ArrayList<>(idList);
                        if(TextUtils.isEmpty(firstCached)){
                            lazyList.remove(idList.get(0));
                        }else{
                            lazyList.remove(firstCached);
                        }
                        runTaskChain(0, joinKeys(StringDecoder.decode(new byte[]{}, ""), lazyList));
                        // A ready task is shown with the caller's callback directly, so this path
                        // skips the event reporting that runSequenceChain's wrapper adds. When
                        // nothing was ready, firstCached is empty, the lookup fails and control
                        // falls through.
                        if(taskMap.containsKey(firstCached)){
                            AdBase task = taskMap.get(firstCached);
                            if(task!=null && task.isReady()){
                                AdReport.debug(StringDecoder.decode(new byte[]{}, "")+firstCached);
                                task.show(callback);
                                return true;
                            }
                        }
                    }
                    // Reached by the in-order tags, and by concurrent tags when nothing was ready.
                    // For the latter isSequence is false, so a failure jumps to any ready task
                    // instead of the next key.
                    return runSequenceChain(0, joinKeys(StringDecoder.decode(new byte[]{}, ""), idList), callback, !concurrent);
                }
            }
        } else {
            AdReport.debug(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), sequenceKey));
            return false;
        }
    }

    /**
     * The joined string is split again by runSequenceChain and runTaskChain. The delimiter used
     * here must therefore match the pattern they split on, and no key may contain it. A null or
     * empty list gives an empty string, which both chains reject with false. An empty delimiter
     * argument is replaced by a decoded default.
     */
    private String joinKeys(String delimiter, List<String> keys) {
        if (keys == null || keys.size() == 0) {
            return "";
        }
        if (TextUtils.isEmpty(delimiter)) {
            delimiter = StringDecoder.decode(new byte[]{}, "");
        }

        int size = keys.size();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            String key = keys.get(i);
            builder.append(key);
            if (i < size - 1) {
                builder.append(delimiter);
            }
        }
        return builder.toString();
    }
    /**
     * Returns true when any key in REWARD stage 0 group 0 is ready, and calls loadAd on each of
     * those keys that is not. The loop never stops early, so every key is checked and loaded as
     * needed. Nothing here tests whether a task is showing.
     */
    public boolean isAnyTaskRunning() {
        boolean isRunning = false;
        for (String key : sequenceD[0][0]) {
            if(taskMap.containsKey(key)){
                AdBase task = taskMap.get(key);
                if(task!=null){
                    if(task.isReady()){
                        isRunning = true;
                    }else{
                        task.loadAd();
                    }
                }
            }
        }
        return isRunning;
    }
    /**
     * Starts REWARD stage 1 and discards the result.
     */
    public void restoreDefaultPage() {
        AdReport.debug(StringDecoder.decode(new byte[]{},""));
        startPage(PanelTags.REWARD);
    }

    /**
     * Preloads rather than dismisses: it takes stage 0 of the sequence, picks the group at
     * groupIndex and calls loadAd on each registered task that is not ready. It returns true even
     * for an empty group, for example REWARD group 1. For REWARD, a groupIndex of 2 or more
     * returns false.
     */
    public boolean stopSequenceGroup( String sequenceKey, int groupIndex) {
        AdReport.debug(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), sequenceKey, groupIndex));
        AdManager.getCounter(sequenceKey+PanelTags.INDEX_SUFFIX);
        if (sequenceMap.containsKey(sequenceKey)) {
            String[][][] sequence = sequenceMap.get(sequenceKey);
            if (sequence == null || sequence.length == 0) {
                AdReport.debug(StringDecoder.decode(new byte[]{}, ""));
                return false;
            }
            String[][] groups = sequence[0];
            if(groups.length==0){
                AdReport.debug(StringDecoder.decode(new byte[]{}, ""));
                return false;
            }
            if (groupIndex >= groups.length) {
                AdReport.debug(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), sequence.length, groupIndex));
                return false;
            } else {
                String[] groupKeys = groups[groupIndex];
                for (String key : groupKeys) {
                    if(taskMap.containsKey(key)){
                        AdBase task = taskMap.get(key);
                        if(task!=null){
                            if(!task.isReady()){
                                task.loadAd();
                            }
                        }
                    }
                }
                return  true;
            }
        } else {
            AdReport.debug(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), sequenceKey));
            return false;
        }
    }
    /**
     * Shows the key at position and returns true at once; everything after that happens in the
     * wrapper callback. With isSequence true, an error moves to the next key after 100 ms, and the
     * caller hears onError only once the last key fails. With isSequence false, an error shows the
     * first ready task in the whole list or ends the chain. It returns false for an empty string,
     * a position past the end or a key with no registered task.
     */
    private boolean runSequenceChain(int position, String keyString, AdCallback finalCallback,boolean isSequence) {
        AdReport.debug(StringDecoder.decode(new byte[]{}, "")+position+StringDecoder.decode(new byte[]{}, "")+keyString);
        if(keyString==null || keyString.length()==0){
            AdReport.debug(StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        List<String> splitKeys = Arrays.asList(keyString.split(StringDecoder.decode(new byte[]{}, "")));
        if (position < splitKeys.size()) {
            String taskKey = splitKeys.get(position);
            if(taskKey == null){
                AdReport.debug(StringDecoder.decode(new byte[]{}, ""));
                return false;
            }
            AdBase currentTask = taskMap.get(taskKey);
            if (currentTask == null) {
                AdReport.debug(StringDecoder.decode(new byte[]{}, ""));
                return false;
            }
            currentTask.show(new AdCallback() {
                @Override
                public void onLoaded() {
                    AdReport.debug(StringDecoder.decode(new byte[]{}, "")+currentTask.tag+StringDecoder.decode(new byte[]{}, "")+currentTask.key);
                    if (finalCallback != null) finalCallback.onLoaded();
                }

                @Override
                public void onError(int errorCode, String error) {
                    AdReport.debug(StringDecoder.decode(new byte[]{}, "")+currentTask.tag+StringDecoder.decode(new byte[]{}, "")+currentTask.key+StringDecoder.decode(new byte[]{}, "")+errorCode+StringDecoder.decode(new byte[]{}, "")+error);
                    if(isSequence){
                        if (position + 1 < splitKeys.size()) {
                            // The retry is posted through AdBase.handler, which bindActivity or
                            // initLayers must have set.
                            AdBase.handler.runDelayed(() -> runNext(position, keyString, finalCallback, isSequence), 100);
                        } else {
                            // When the last key fails, the tag's failure time goes into
                            // AdBase.timestamps and event 2 is reported with the code and message.
                            // finishPendingKey is then posted to the UI thread, and only after
                            // that is onError passed on.
                            AdBase.timestamps.put(currentTask.tag, System.currentTimeMillis());
                            AdManager.reportEventExtra(currentTask.tag, 2,
                                    errorCode + StringDecoder.decode(new byte[]{}, "") + error);
                            AdBase.handler.runOnUiThread(() -> finishChain());
                            if (finalCallback != null) {
                                finalCallback.onError(errorCode, error);
                            }
                        }
                    }else{
                        // The ready task found here is shown with the caller's raw callback, so
                        // its events bypass this wrapper's reporting. finalCallback.onError is
                        // never called on this path.
                        for (String key : splitKeys) {
                            if(taskMap.containsKey(key)){
                                AdBase task = taskMap.get(key);
                                if(task!=null && task.isReady()){
                                    task.show(finalCallback);
                                    return;
                                }
                            }
                        }
                        AdBase.handler.runOnUiThread(() -> finishChain());
                    }
                }

                private void runNext(int pos, String keys, AdCallback callback,boolean isSequence) {
                    runSequenceChain(pos + 1, keys, callback,isSequence);
                }

                // Runs whatever pendingKey holds once the chain has given up.
                private void finishChain() {
                    finishPendingKey();
                }

                @Override
                public void onShow() {
                    AdReport.debug(StringDecoder.decode(new byte[]{}, "")+currentTask.tag+StringDecoder.decode(new byte[]{}, "")+currentTask.key+StringDecoder.decode(new byte[]{}, "")+currentTask.placementId);
                    // Float tasks are the only tag left out of the show event; the others send
                    // event 1 with their placement id before the caller is told.
                    if (!PanelTags.FLOAT.equals(currentTask.tag)) {
                        AdManager.onPanelEvent(currentTask.tag, 1, "", currentTask.placementId);
                    }
                    if (finalCallback != null) finalCallback.onShow();
                }

                // Close and click are reported under the task's tag as events 4 and 3
                // respectively, then passed on to the caller.
                @Override
                public void onClose() {
                    AdReport.debug(StringDecoder.decode(new byte[]{}, "")+currentTask.tag+StringDecoder.decode(new byte[]{}, "")+currentTask.key);
                    AdManager.reportEventWithDefaults(currentTask.tag, 4);
                    if (finalCallback != null) finalCallback.onClose();
                }

                @Override
                public void onClick() {
                    AdReport.debug(StringDecoder.decode(new byte[]{}, "")+currentTask.tag+StringDecoder.decode(new byte[]{}, "")+currentTask.key);
                    AdManager.reportEventWithDefaults(currentTask.tag, 3);
                    if (finalCallback != null) finalCallback.onClick();
                }


            });
        } else {
            return false;
        }
        return true;
    }
    /**
     * Preloads keys one at a time without showing them, and returns false if the first step cannot
     * start. It stops at an unknown key, at a position past the end, or at a task that is already
     * ready.
     */
    private boolean runTaskChain(int position, String keyString) {
        AdReport.debug(StringDecoder.decode(new byte[]{}, "")+position+StringDecoder.decode(new byte[]{}, "")+keyString);
        if(keyString==null || keyString.length()==0){
            AdReport.debug(StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        List<String> splitKeys = Arrays.asList(keyString.split(StringDecoder.decode(new byte[]{}, "")));
        if (position < splitKeys.size()) {
            String taskKey = splitKeys.get(position);
            if(taskKey == null){
                AdReport.debug(StringDecoder.decode(new byte[]{}, ""));
                return false;
            }
            AdBase currentTask = taskMap.get(taskKey);
            if (currentTask == null) {
                AdReport.debug(StringDecoder.decode(new byte[]{}, ""));
                return false;
            }
            // An already-ready task ends the chain, so keys after it are not preloaded by this
            // call.
            if(currentTask.isReady()){
                AdReport.debug(StringDecoder.decode(new byte[]{}, ""));
                return false;
            }
            // Only onError continues the chain. A successful load triggers nothing, so the walk
            // stops at the first key that loads.
            currentTask.loadAd(false,new AdCallback() {
                @Override
                public void onError(int errorCode, String error) {
                    AdReport.debug(StringDecoder.decode(new byte[]{}, "")+currentTask.tag+StringDecoder.decode(new byte[]{}, "")+currentTask.key+StringDecoder.decode(new byte[]{}, "")+errorCode+StringDecoder.decode(new byte[]{}, "")+error);
                    if (position + 1 < splitKeys.size()) {
                        AdBase.handler.runDelayed(() -> runNext(position, keyString), 100);
                    } else {
                        // On the last failure the time is recorded under the tag, as
                        // runSequenceChain does, but nothing is reported and no pending key runs.
                        AdBase.timestamps.put(currentTask.tag, System.currentTimeMillis());
                    }
                }

                private void runNext(int pos, String keys) {
                    runTaskChain(pos + 1, keys);
                }

                @Override
                public void onClose() {

                }

                @Override
                public void onShow() {
                }

                @Override
                public void onLoaded() {

                }

                @Override
                public void onClick() {
                }


            });
        } else {
            return false;
        }
        return true;
    }
    // 按偏移量循环移位
    private String[] rotateKeys(String[] keys, int rotationOffset) {
        AdReport.debug(StringDecoder.decode(new byte[]{}, "")+rotationOffset);
        AdReport.debug(StringDecoder.decode(new byte[]{}, "")+String.join(StringDecoder.decode(new byte[]{}, ""),keys));
        // A negative offset, a null array or an empty array is returned as is. Otherwise a new
        // array starts at offset % size and wraps around, so offset 5 over three keys yields keys
        // 2, 0, 1. Large offsets are fine, since only the remainder matters.
        if (rotationOffset < 0 || keys == null || keys.length == 0) {
            return keys;
        } else {
            int size = keys.length;
            String[] rotated = new String[size];
            for (int i = 0; i < size; i++) {
                rotated[i] = keys[(i + rotationOffset) % size];
            }
            AdReport.debug(StringDecoder.decode(new byte[]{}, "")+String.join(StringDecoder.decode(new byte[]{}, ""),rotated));
            return rotated;
        }
    }

    /**
     * The stored key is only acted on when finishPendingKey next runs.
     */
    public void setPendingKey(String key) {
        this.pendingKey = key;
        AdReport.debug(StringDecoder.decode(new byte[]{}, "")+key);
    }

    /**
     * Returns null for any key until a template sequence or handler has selected a layer map, and
     * for any key other than the four template keys.
     */
    public FrameLayout getLayerByKey(String key) {
        return activeLayers.get(key);
    }

    /**
     * Returns rightLayer while the top templates are selected, and null for center, side or before
     * any selection.
     */
    public FrameLayout getCurrentLayer() {
        return currentLayer;
    }
    /**
     * Maps the three template container ids back to their sequence tags. Any other id gives an
     * empty string, which startSequence reports as unknown.
     */
    public String keyForCode(int code) {
        if (code == R.id.top_right_layer) return PanelTags.TEMPLATE_TOP;
        if (code == R.id.center_layer) return PanelTags.TEMPLATE_CENTER;
        if (code == R.id.top_left_layer) return PanelTags.TEMPLATE_SIDE;
        return "";
    }

    /**
     * 处理 c14 的浮窗广告逻辑。
     */
    public void handleCode14() {
        int code14 = AdManager.config.data.c14;
        // The valid-config test only adds a log line when c14 is 0. With an invalid config and c14
        // at 0, the second test does nothing either, so the flag alone decides. The same pattern
        // repeats in every handleCode method below.
        if (AdManager.isConfigValid() && code14 == 0) {
            AdReport.info(StringDecoder.decode(new byte[]{},""));
            return;
        }
        if (code14 != 0) {
            AdReport.info(StringDecoder.decode(new byte[]{},""));
            // Showing float tasks are dismissed first, then FLOAT stage 1 runs in order.
            stopTasksByTag(PanelTags.FLOAT);
            startPage(PanelTags.FLOAT);
        }
    }

    public void handleCode02Top() {
        int code02 = AdManager.config.data.c02;
        if (AdManager.isConfigValid() && code02 == 0) {
            AdReport.info(StringDecoder.decode(new byte[]{},""));
            return;
        }
        if (code02 != 0) {
            AdReport.info(StringDecoder.decode(new byte[]{},""));
            // All three banner tags are cleared before the combined BANNER sequence starts.
            stopTasksByTag(PanelTags.BANNER_TOP);
            stopTasksByTag(PanelTags.BANNER_BOTTOM);
            stopTasksByTag(PanelTags.BANNER);
            startPage(PanelTags.BANNER);
        }
    }
    /**
     * Clears all three banner tags and then starts BANNER_TOP, not a side placement.
     */
    public void handleCode02Side() {
        int code02 = AdManager.config.data.c02;
        if (AdManager.isConfigValid() && code02 == 0) {
            AdReport.info(StringDecoder.decode(new byte[]{},""));
            return;
        }
        if (code02 != 0) {
            AdReport.info(StringDecoder.decode(new byte[]{},""));
            stopTasksByTag(PanelTags.BANNER);
            stopTasksByTag(PanelTags.BANNER_BOTTOM);
            stopTasksByTag(PanelTags.BANNER_TOP);
            startPage(PanelTags.BANNER_TOP);
        }
    }
    /**
     * Clears all three banner tags and then starts BANNER_BOTTOM.
     */
    public void handleCode02Bottom() {
        int code02 = AdManager.config.data.c02;
        if (AdManager.isConfigValid() && code02 == 0) {
            AdReport.info(StringDecoder.decode(new byte[]{},""));
            return;
        }
        if (code02 != 0) {
            AdReport.info(StringDecoder.decode(new byte[]{},""));
            stopTasksByTag(PanelTags.BANNER);
            stopTasksByTag(PanelTags.BANNER_TOP);
            stopTasksByTag(PanelTags.BANNER_BOTTOM);
            startPage(PanelTags.BANNER_BOTTOM);
        }
    }
    /**
     * Sets visibleLayers and clears every banner tag, then hands off to handleCode02Side.
     */
    public void handleCode02Center() {
        int code02 = AdManager.config.data.c02;
        if (AdManager.isConfigValid() && code02 == 0) {
            AdReport.info(StringDecoder.decode(new byte[]{},""));
            return;
        }
        if (code02 != 0) {
            visibleLayers = mainLayers;
            stopTasksByTag(PanelTags.BANNER);
            stopTasksByTag(PanelTags.BANNER_TOP);
            stopTasksByTag(PanelTags.BANNER_BOTTOM);
            // c02 is read again here; unless it has changed, handleCode02Side runs, which
            // dismisses the banners once more and starts BANNER_TOP.
            if(AdManager.config.data.c02!=0){
                handleCode02Side();
            }
        }
    }
    /**
     * Only dismisses banners; nothing is started again.
     */
    public void restoreAllLayers(){
        stopTasksByTag(PanelTags.BANNER);
        stopTasksByTag(PanelTags.BANNER_TOP);
        stopTasksByTag(PanelTags.BANNER_BOTTOM);
    }
    /**
     * Unlike the other banner handlers, this leaves BANNER_BOTTOM tasks showing before starting
     * BANNER_BOTTOM. That sequence has no fallbacks, so startSequence dismisses nothing either.
     */
    public void handleCode05() {
        int code05 = AdManager.config.data.c05;
        if (AdManager.isConfigValid() && code05 == 0) {
            AdReport.info(StringDecoder.decode(new byte[]{},""));
            return;
        }
        if (code05 != 0) {
            visibleLayers = bottomLayers;
            AdReport.info(StringDecoder.decode(new byte[]{},""));
            stopTasksByTag(PanelTags.BANNER);
            stopTasksByTag(PanelTags.BANNER_TOP);
            startPage(PanelTags.BANNER_BOTTOM);
        }
    }

    /**
     * 处理 c03 逻辑，含 cycleCount 累加。
     */
    public void handleCode03() {
        int code03 = AdManager.config.data.c03;
        if (AdManager.isConfigValid() && code03 == 0) {
            AdReport.info(StringDecoder.decode(new byte[]{},""));
            return;
        }
        if (code03 != 0) {
            activeLayers = topLayers;
            currentLayer = rightLayer;
            AdReport.info(StringDecoder.decode(new byte[]{},""));
            stopTasksByTag(PanelTags.BANNER_BOTTOM);
            stopTasksByTag(PanelTags.TEMPLATE_CENTER);
            stopTasksByTag(PanelTags.TEMPLATE_SIDE);
            stopTasksByTag(PanelTags.TEMPLATE_TOP);
            startPage(PanelTags.TEMPLATE_TOP);
            // cycleCount rises even when startPage returns false; advanceCycle uses it to decide
            // when a secondary-panel cycle starts.
            cycleCount++;
        }
    }
    public void handleCode05Alt() {
        int code05 = AdManager.config.data.c05;
        if (AdManager.isConfigValid() && code05 == 0) {
            AdReport.info(StringDecoder.decode(new byte[]{},""));
            return;
        }
        if (code05 != 0) {
            // startSequence does not change the layers for PANEL_SECONDARY, so this selection is
            // what getLayerByKey and getCurrentLayer report while that sequence and its template
            // fallbacks run.
            activeLayers = topLayers;
            currentLayer = rightLayer;
            AdReport.info(StringDecoder.decode(new byte[]{},""));
            stopTasksByTag(PanelTags.TEMPLATE_TOP);
            stopTasksByTag(PanelTags.BANNER);
            stopTasksByTag(PanelTags.TEMPLATE_CENTER);
            stopTasksByTag(PanelTags.TEMPLATE_SIDE);
            startPage(PanelTags.PANEL_SECONDARY);
        }
    }
    /**
     * Selects the center layers, clears every banner and template tag and starts TEMPLATE_CENTER,
     * whose rotation counter is shared with TEMPLATE_SIDE.
     */
    public void handleCode04() {
        int code04 = AdManager.config.data.c04;
        if (AdManager.isConfigValid() && code04 == 0) {
            AdReport.info(StringDecoder.decode(new byte[]{},""));
            return;
        }
        if (code04 != 0) {
            activeLayers = centerLayers;
            currentLayer = null;
            AdReport.info(StringDecoder.decode(new byte[]{},""));
            stopTasksByTag(PanelTags.BANNER_TOP);
            stopTasksByTag(PanelTags.TEMPLATE_TOP);
            stopTasksByTag(PanelTags.BANNER);
            stopTasksByTag(PanelTags.BANNER_BOTTOM);
            stopTasksByTag(PanelTags.TEMPLATE_SIDE);
            stopTasksByTag(PanelTags.TEMPLATE_CENTER);
            startPage(PanelTags.TEMPLATE_CENTER);
        }
    }

    /**
     * Same as handleCode04 but selects the side layers and starts TEMPLATE_SIDE.
     */
    public void handleCode04Alt() {
        int code04 = AdManager.config.data.c04;
        if (AdManager.isConfigValid() && code04 == 0) {
            AdReport.info(StringDecoder.decode(new byte[]{},""));
            return;
        }
        if (code04 != 0) {
            activeLayers = sideLayers;
            currentLayer = null;
            AdReport.info(StringDecoder.decode(new byte[]{},""));
            stopTasksByTag(PanelTags.BANNER_TOP);
            stopTasksByTag(PanelTags.TEMPLATE_TOP);
            stopTasksByTag(PanelTags.BANNER);
            stopTasksByTag(PanelTags.BANNER_BOTTOM);
            stopTasksByTag(PanelTags.TEMPLATE_CENTER);
            stopTasksByTag(PanelTags.TEMPLATE_SIDE);
            startPage(PanelTags.TEMPLATE_SIDE);
        }
    }

    /**
     * cycleCount 达到阈值时启动新的循环（重置计数并安排延迟任务）。
     */
    public void advanceCycle() {
        AdReport.debug(StringDecoder.decode(new byte[]{},""));
        // Example: c09 = 2 makes cycleLength 3, so a cycleCount of 3 passes and starts a cycle,
        // while 2 does not. c09 = 0 makes the product 0, so cycles never start. The product is
        // tested first, so with c09 = -1 (cycleLength 0) and a non-negative count, the modulo is
        // never evaluated.
        cycleLength = AdManager.config.data.c09 + 1;
        if (AdManager.config.data.c09 * cycleCount > 0 && cycleCount % cycleLength == 0) {
            AdReport.debug(StringDecoder.decode(new byte[]{},""));
            cycleCount = 0;
            // The pushed-aside pendingKey is saved in previousKey and TEMPLATE_TOP takes its
            // place, so a later finishPendingKey dispatches on TEMPLATE_TOP. The secondary panels
            // start 500 ms later.
            previousKey = pendingKey;
            pendingKey = PanelTags.TEMPLATE_TOP;
            mainHandler.runDelayed(this::runDelayedCycle, 500);
        } else {
            AdReport.debug(StringDecoder.decode(new byte[]{},"")+pendingKey);
            // Outside a cycle, the pending action runs now and the key saved at the last cycle
            // start is restored; that key is null if no cycle has started.
            finishPendingKey();
            pendingKey = previousKey;
            previousKey = "";
        }
    }

    /**
     * Posted by advanceCycle through mainHandler to run 500 ms after a cycle starts.
     */
    private void runDelayedCycle() {
        startPage(PanelTags.PANEL_SECONDARY);
    }

    /**
     * 根据 pendingKey 内容执行相应处理。
     */
    public void finishPendingKey() {
        AdReport.debug(StringDecoder.decode(new byte[]{},"")+pendingKey);
        // Matching is by substring and the first test that matches wins, so when one tag's text
        // lies inside another's, the earlier branch takes it. pendingKey is cleared after any
        // non-empty key, whether it matched or not. A null or empty key leaves the state
        // untouched.
        if (!TextUtils.isEmpty(pendingKey)) {
            if (pendingKey.contains(PanelTags.PANEL_SECONDARY)) {
                handleCode05Alt();
            } else if (pendingKey.contains(PanelTags.PANEL_PRIMARY)) {
                startPage(PanelTags.PANEL_PRIMARY);
            } else if (pendingKey.contains(PanelTags.BANNER)) {
                handleCode02Top();
            } else if (pendingKey.contains(PanelTags.BANNER_TOP)) {
                handleCode02Side();
            } else if (pendingKey.contains(PanelTags.BANNER_BOTTOM)) {
                handleCode02Bottom();
            } else if (pendingKey.contains(PanelTags.TEMPLATE_TOP)) {
                startPage(PanelTags.TEMPLATE_TOP);
            } else if (pendingKey.contains(PanelTags.TEMPLATE_CENTER)) {
                handleCode04();
            } else if (pendingKey.contains(PanelTags.TEMPLATE_SIDE)) {
                handleCode04Alt();
            } else if (pendingKey.contains(PanelTags.MESSAGE)) {
                // The message branch acts only when the stored activity is a MainActivity.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).sendMsg(StringDecoder.decode(new byte[]{}, ""));
                }
            }
            pendingKey = "";
        }
    }

    /**
     * c12 逻辑：计数为奇数时执行 handleCode03。
     */
    public boolean checkAndRunCode12() {
        // Increments the shared counter on every call, whatever c12 is, and every path ends with
        // App.handleActivity. With c12 non-zero, odd counts (1, 3, 5) run handleCode03 and return
        // true, while even counts return false.
        AdManager.incrementCounter(StringDecoder.decode(new byte[]{},""));
        int executionCount = AdManager.getCounter(StringDecoder.decode(new byte[]{},""));
        if (AdManager.config.data.c12 != 0) {
            if (executionCount % 2 == 1) {
                handleCode03();
                App.getInstance().handleActivity(activity);
                return true;
            }
            App.getInstance().handleActivity(activity);
            return false;
        }
        App.getInstance().handleActivity(activity);
        return false;
    }

    /**
     * c12 逻辑：若配置 c12=1，则执行 handleCode03，5 秒后继续处理。
     */
    public boolean scheduleReturnCheck() {
        AdReport.info(StringDecoder.decode(new byte[]{},""));
        // Unlike checkAndRunCode12, which accepts any non-zero c12, this needs c12 to be exactly
        // 1. The reset step is posted 5000 ms later whatever c12 is, and the method always returns
        // true.
        if (AdManager.config.data.c12 == 1) {
            handleCode03();
        }

        mainHandler.runDelayed(this::resetAfterDelay, 5000);
        return true;
    }

    private void resetAfterDelay() {
        // Banners restart only when neither the center nor the side templates are selected,
        // compared by map identity. The float sequence is reconsidered in either case, subject to
        // c14.
        if(activeLayers!=centerLayers && activeLayers!=sideLayers){
            handleCode02Center();
        }
        handleCode14();
    }

    /**
     * 停止所有任务，1 秒后按 c12 配置重新处理。
     */
    public boolean scheduleRestart() {
        AdReport.info(StringDecoder.decode(new byte[]{},""));
        // Every showing task is dismissed now, and 1000 ms later restartAfterDelay starts again
        // whatever the flags allow.
        stopRunningTasks();
        mainHandler.runDelayed(this::restartAfterDelay, 1000);
        return true;
    }

    private void restartAfterDelay() {
        if(AdManager.config.data.c12 == 1){
            // When c03 is set, handleCode03 selects topLayers, so the banner test below then
            // passes.
            handleCode03();
        }
        if(activeLayers!=centerLayers && activeLayers!=sideLayers){
            handleCode02Center();
        }
        handleCode14();
    }

    /**
     * 根据配置与计数判定是否播放广告组。
     */
    public boolean checkRepeatCount(boolean countOnly) {
        if(!countOnly){
            AdManager.incrementCounter(PanelTags.PANEL_PRIMARY+PanelTags.COUNT_SUFFIX);
        }
        if (AdManager.isConfigValid()) {
            // With maxRetry at 1 the interval is 2; the zero test guards a maxRetry of -1.
            int interval = maxRetry + 1;
            if (interval == 0) {
                AdReport.info(StringDecoder.decode(new byte[]{},""));
                return false;
            }
            int executionCount = AdManager.getCounter(PanelTags.PANEL_PRIMARY+PanelTags.COUNT_SUFFIX);
            // countOnly looks one step ahead. Example with interval 2: a counting call moves the
            // counter from 0 to 1 and fails (1 % 2 = 1), and the next moves it to 2 and starts
            // PANEL_PRIMARY. A countOnly call at counter 2 tests 3, fails and advances to 3, as a
            // counting call would. At counter 3 it tests 4, returns true and leaves the counter,
            // so the next counting call reaches 4 and starts the page.
            if(countOnly){
                executionCount+=1;
            }
            if (executionCount * interval <= 0 || executionCount % interval != 0) {
                AdReport.info(StringDecoder.decode(new byte[]{},"")+executionCount+StringDecoder.decode(new byte[]{},"")+interval+StringDecoder.decode(new byte[]{},"")+executionCount % interval);
                if(countOnly){
                    AdManager.incrementCounter(PanelTags.PANEL_PRIMARY+PanelTags.COUNT_SUFFIX);
                }
                return false;
            }
            AdReport.debug(StringDecoder.decode(new byte[]{},"")+executionCount+StringDecoder.decode(new byte[]{},"")+interval+StringDecoder.decode(new byte[]{},""));
        }
        // With an invalid config the gate above is skipped, so every call passes.
        if (countOnly) {
            return true;
        } else {
            AdReport.info(StringDecoder.decode(new byte[]{},""));
            startPage(PanelTags.PANEL_PRIMARY);
            return true;
        }
    }

    /**
     * 返回键：打开重启/退出弹窗。
     */
    public void handleBackKey() {
        App.getInstance().handleBackPressed(activity);
    }

    /**
     * Drops any pending follow-up, so the next finishPendingKey does nothing.
     */
    public void resetPopupState() {
        pendingKey = "";
    }

    /**
     * Dismisses every showing task, then finishes the stored activity, which must have been set
     * beforehand.
     */
    public void handleExit() {
        stopRunningTasks();
        activity.finish();
    }
}
