/*
 * Builds cheerful Chinese diary text about a child's kindergarten day. Each public function picks
 * a random template from a fixed pool and fills placeholders such as {name}, {date}, {duration},
 * {meal}, {activity} and {highlights} with chained String.replace calls. The object holds no
 * mutable state, so the functions are independent and can be called in any order. Because
 * templates are chosen at random, identical inputs can yield different text on each call. Unknown
 * or missing keys fall back to default wording instead of failing.
 */
package com.torrazo.app.data.diary

object DiaryTextEngine {

    // ===================== 封面文案模板 =====================
    private val coverTemplates = listOf(
        "{name} 的 {date} 成长日记 🌱",
        "记录 {name} 在 {date} 的美好一天 ✨",
        "今日份的 {name} 小可爱已上线 🧸",
        "{name} 的幼儿园时光 · {date} 📖",
        "叮咚！{name} 的 {date} 日记已送达 💌"
    )

    // ===================== 睡眠时长描述模板 =====================
    private val curtainLightTemplates = listOf(
        "午后的阳光透过窗帘洒在小床上，{name} 抱着小被子，呼吸均匀而绵长。{duration} 的安稳睡眠，像一只蜷缩在阳光里的小猫。",
        "窗帘被微风轻轻吹起一角，柔光落在 {name} 安睡的脸庞上。{duration} 的午休时光，恬静得像一幅画。",
        "淡淡的米色窗帘滤过正午的阳光，活动室里弥漫着温暖的光。{name} 睡得香甜，{duration} 里几乎没有翻过身。",
        "浅粉色的窗帘在午风中轻轻晃动，光影在 {name} 的被子上缓缓游移。{duration} 的好眠，为下午的探索积蓄了满满能量。",
        "窗外的光线透过纱帘变得柔和，{name} 抱着安抚巾进入了梦乡。{duration} 的睡眠质量很高，醒来时嘴角还挂着微笑。"
    )

    // ===================== 醒来状态描述模板 =====================
    private val wakeStateTemplates = mapOf(
        "睡得好自然醒" to listOf(
            "{name} 自然醒来，眼睛亮晶晶的，对着老师露出一个大大的笑容。",
            "午睡醒来，{name} 伸了个懒腰，精神饱满地坐起来，自己穿好了小鞋子。"
        ),
        "被叫醒有情绪" to listOf(
            "被轻轻唤醒时，{name} 还有点小迷糊，揉了揉眼睛，在老师的安抚下慢慢清醒过来。",
            "{name} 被叫醒后有点小情绪，老师抱了抱，很快就平复了，去喝了一杯水。"
        ),
        "中途醒来" to listOf(
            "{name} 睡到一半醒了一次，翻了个身，抱着小手又继续睡着了。",
            "中途醒来看了看四周，发现小朋友们都还在睡，{name} 又安静地躺了回去。"
        )
    )

    /**
     * Used both when wakeState is null and when it matches none of the keys above, so callers must
     * pass those exact strings to get a specific wake description.
     */
    private val defaultWakeState = listOf(
        "{name} 午睡醒来，精神不错，笑着和旁边的小朋友打招呼。"
    )

    // ===================== 用餐描述模板 =====================
    private val mealTemplates = mapOf(
        0 to listOf(
            "早餐时间，{name} 对 {meal} 很感兴趣，自己拿着小勺子吃得有模有样。"
        ),
        1 to listOf(
            "午餐的 {meal} 看起来很有食欲，{name} 大口大口地吃着，还不忘跟旁边的小朋友分享美食心得。"
        ),
        2 to listOf(
            "下午的点心时间，{name} 开心地品尝着 {meal}，小脸上写满了满足。"
        ),
        3 to listOf(
            "晚餐的 {meal} 很合 {name} 的胃口，吃得干干净净，还主动帮老师收拾了碗筷。"
        )
    )

    /**
     * Keys 1 to 5 correspond to the amount parameter of generateMealDescription.
     */
    private val mealAmountMap = mapOf(
        1 to "只吃了几口",
        2 to "吃了一半左右",
        3 to "吃了大部分",
        4 to "基本吃完了",
        5 to "全部吃完了，还想要"
    )

    // ===================== 活动参与描述模板 =====================
    private val participationText = mapOf(
        "主动参与" to "{name} 主动参与了 {activity}，表现非常积极！",
        "观察参与" to "在 {activity} 中，{name} 先观察了一会儿，然后慢慢加入进来，适应得很好。",
        "独立完成" to "{name} 独立完成了 {activity}，专注力让人惊喜！"
    )

    /**
     * Fallback template for a null participation or any value other than the three keys above.
     */
    private const val defaultParticipation = "{name} 参与了 {activity}，玩得很开心。"

    // ===================== 成长观察切片模板 =====================
    private val growthTemplates = listOf(
        "今天在 {activity} 中，{name} 展现了出色的观察力，能注意到老师演示的每一个细节。",
        "{name} 在 {activity} 中表现出了很好的手眼协调能力，小手的动作越来越灵活了。",
        "老师注意到，{name} 今天在 {activity} 时特别专注，能持续投入很长一段时间。",
        "{name} 的社会性发展很棒，在 {activity} 中主动邀请其他小朋友一起合作。",
        "今天的 {activity} 中，{name} 的语言表达能力有了新进步，能清晰地说出自己的需求。"
    )

    // ===================== 概览文案模板 =====================
    private val overviewTemplates = listOf(
        "今天 {name} 在幼儿园度过了充实的一天！{highlights} 整体表现棒棒的，继续加油哦 💪",
        "来看看 {name} 今天的精彩表现吧！{highlights} 每一天都在进步，真为你感到骄傲 🌟",
        "{name} 今天的幼儿园生活丰富多彩～{highlights} 带着满满的收获，准备回家和爸爸妈妈分享吧！"
    )

    /**
     * 生成封面文案
     * @param name 宝宝昵称
     * @param date 日期
     */
    fun generateCoverText(name: String, date: String): String {
        // Every template pool must stay non-empty, because random() throws NoSuchElementException
        // on an empty list.
        val template = coverTemplates.random()
        // Replacements run in sequence, so a name that itself contains "{date}" would also be
        // substituted in the second step.
        return template
            .replace("{name}", name)
            .replace("{date}", date)
    }

    /**
     * 生成睡眠描述
     * @param name 宝宝昵称
     * @param durationMin 睡眠时长（分钟）
     * @param wakeState 醒来状态
     */
    fun generateSleepDescription(name: String, durationMin: Int, wakeState: String?): String {
        // For example, 95 gives "1小时35分钟", 60 gives "1小时0分钟" with the zero kept, and 45 gives
        // "45分钟". Negative input takes the minutes-only branch and is printed as given.
        val durationText = if (durationMin >= 60) {
            "${durationMin / 60}小时${durationMin % 60}分钟"
        } else {
            "${durationMin}分钟"
        }
        val curtain = curtainLightTemplates.random()
            .replace("{name}", name)
            .replace("{duration}", durationText)

        // A null state and an unrecognised state produce the same kind of text, both drawn from
        // defaultWakeState.
        val wakePart = if (wakeState != null) {
            val templates = wakeStateTemplates[wakeState] ?: defaultWakeState
            templates.random().replace("{name}", name)
        } else {
            defaultWakeState.random().replace("{name}", name)
        }

        // The curtain scene and the wake sentence are returned as two lines separated by a
        // newline.
        return "$curtain\n$wakePart"
    }

    /**
     * 生成用餐描述
     * @param name 宝宝昵称
     * @param mealName 食物名称
     * @param mealType 餐次类型 0-3
     * @param amount 食量 1-5
     */
    fun generateMealDescription(name: String, mealName: String, mealType: Int, amount: Int): String {
        // A mealType outside 0 to 3 reuses the key-1 (lunch) template. The !! holds because key 1
        // is defined in mealTemplates.
        val templates = mealTemplates[mealType] ?: mealTemplates[1]!!
        // An amount outside 1 to 5 gets the same wording as amount 3.
        val amountText = mealAmountMap[amount] ?: "吃了大部分"
        // The amount phrase is placed after the food name in full-width parentheses. For example,
        // mealName "米饭" with amount 4 becomes "米饭（基本吃完了）".
        return templates.random()
            .replace("{name}", name)
            .replace("{meal}", "$mealName（$amountText）")
    }

    /**
     * 生成活动描述
     * @param name 宝宝昵称
     * @param activityName 活动名称
     * @param participation 参与方式
     */
    fun generateActivityDescription(name: String, activityName: String, participation: String?): String {
        // Chooses the template by exact string match on participation and falls back to
        // defaultParticipation when there is no match.
        val template = if (participation != null) {
            participationText[participation] ?: defaultParticipation
        } else {
            defaultParticipation
        }
        return template
            .replace("{name}", name)
            .replace("{activity}", activityName)
    }

    /**
     * 生成成长观察切片
     * @param name 宝宝昵称
     * @param activityName 活动名称
     */
    fun generateGrowthObservation(name: String, activityName: String): String {
        // Unlike the activity description, this ignores participation and picks one of five growth
        // templates at random.
        return growthTemplates.random()
            .replace("{name}", name)
            .replace("{activity}", activityName)
    }

    /**
     * 生成概览文案
     * @param name 宝宝昵称
     * @param highlights 亮点描述
     */
    fun generateOverview(name: String, highlights: String): String {
        // highlights is inserted verbatim between two template sentences, so the caller supplies
        // its punctuation.
        return overviewTemplates.random()
            .replace("{name}", name)
            .replace("{highlights}", highlights)
    }
}
