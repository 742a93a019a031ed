// Stands in for the school's back-end server (a test stand-in, not the real server): the AppPost.aspx actions of shared/server-actions.md.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.function.Consumer;
import java.util.function.Function;
import schoolserver.SchoolData.*;

/** Every reply is a Key/Value array, State first and Message second; list replies end with {"date":[...]}. Callers hold the server lock. */
final class Actions {
    static final SecureRandom RANDOM = new SecureRandom();
    static final DateTimeFormatter CLIENT_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /** Actions whose reply is a list (last element carries "date"); all others are flat. */
    static final Set<String> LISTS = Set.of("MyStudent_GetList", "MyStudent_GetOne", "RongYunFriend_GetList", "GetLevel_TeacherLingDao",
            "GetLevelClass_TeacherLingDao", "GetLevelClass_TeacherPuTong", "GetLevelClassStudent_Teacher", "StudentKaoQinLog_GetList",
            "StudentJiuCanLog_GetList", "StudentXiaoFeiLog_GetList", "StudentBookLog_GetList", "FanTangChongZhi_GetList",
            "QingJia_GetList_FromJiaZhang", "QingJia_GetList_FromTeacher", "TeacherSendTongZhiLog", "GetMyTongZhi", "AppOpinion_GetList", "AndroidVersion");
    static final String[] STATUS_NAMES = {"未通过", "待审批", "通过"};

    /** A refused request; becomes State "0" with this Message. */
    @SuppressWarnings("serial") static final class Fail extends RuntimeException { Fail(String m) { super(m, null, false, false); } }

    final SchoolData d;
    final SchoolServer server;
    final Map<String, String> registerCodes = new HashMap<>(), resetCodes = new HashMap<>(), lastCodes = new HashMap<>();

    Actions(SchoolData d, SchoolServer server) { this.d = d; this.server = server; }

    JsonArray handle(String action, Map<String, String> p, byte[] upload) {
        try {
            return switch (action == null ? "" : action) {
                case "L_Login" -> login(p);
                case "L_SendMoblieMsg" -> sendCode(p, true);
                case "L_ForgetPassWord_SendMoblieMsg" -> sendCode(p, false);
                case "L_Register" -> register(p);
                case "L_ForgetPassWord" -> forgetPassword(p);
                case "L_EditUserPassWord" -> editPassword(p);
                case "L_EditUserTouXiang" -> editAvatar(p, upload);
                case "MyStudent_GetList" -> myStudents(p);
                case "MyStudent_GetOne" -> myStudent(p);
                case "RongYunFriend_GetList" -> friends(p);
                case "GetLevel_TeacherLingDao" -> { leader(p); yield list(d.Levels.stream().map(l -> obj("LevelName", l)).toList()); }
                case "GetLevelClass_TeacherLingDao" -> leaderClasses(p);
                case "GetLevelClass_TeacherPuTong" -> { User t = teacher(p); yield list(t.ClassIds.stream().map(d::cls).filter(Objects::nonNull).map(this::classItem).toList()); }
                case "GetLevelClassStudent_Teacher" -> classStudents(p);
                case "StudentKaoQinLog_GetList" -> cardLogs(p, d.KaoQin, true, c -> obj("KaoQinId", c.Id, "KaoQinTime", s(c.at), "SchoolCode", d.School.SchoolCode, "StudentId", sid(c), "StudentNo", c.StudentNo));
                case "StudentJiuCanLog_GetList" -> cardLogs(p, d.JiuCan, true, c -> obj("JiuCanId", c.Id, "JiuCanPrice", c.Price, "JiuCanTime", s(c.at), "SchoolCode", d.School.SchoolCode, "StudentId", sid(c), "StudentNo", c.StudentNo));
                case "StudentXiaoFeiLog_GetList" -> cardLogs(p, d.XiaoFei, true, c -> obj("SchoolCode", d.School.SchoolCode, "StudentId", sid(c), "StudentNo", c.StudentNo, "XiaoFeiId", c.Id, "XiaoFeiPrice", c.Price, "XiaoFeiTime", s(c.at), "XiaoFeiYongTu", c.YongTu));
                case "StudentBookLog_GetList" -> cardLogs(p, d.Books, false, c -> obj("BookAuthor", c.BookAuthor, "BookBiaoQian", c.BookBiaoQian, "BookChuBanTime", c.BookChuBanTime, "BookName", c.BookName,
                        "BoolId", c.BookId, "BorrowTime", s(c.at), "LogId", c.Id, "ReturnTime", c.returnAt == 0 ? "" : s(c.returnAt), "SchoolCode", d.School.SchoolCode, "StudentId", sid(c), "StudentNo", c.StudentNo));
                case "FanTangChongZhi_CreateBill" -> createBill(p);
                case "FanTangChongZhi_PayBill" -> payBill(p);
                case "FanTangChongZhi_GetList" -> { User u = auth(p); yield paged(p, d.Bills.stream().filter(b -> b.FromAppUserId.equals(u.UserId)).sorted(newest(b -> b.at, b -> b.BillId)).toList(), this::billItem, null); }
                case "YangChengTong_YuE" -> { User u = auth(p); Student st = viewable(u, p.get("StudentNo")); yield flat("1", "", "Url", server.balancePageUrl(st.StudentNo)); }
                case "YangChengTong_Area" -> { auth(p); yield flat("1", "", "Url", server.areaPageUrl()); }
                case "ShenQingQingJia" -> parentLeave(p);
                case "TeacherSetQingJia" -> teacherLeave(p);
                case "QingJia_GetList_FromJiaZhang" -> { User u = parent(p); Set<String> kids = new HashSet<>(d.childrenOf(u).stream().map(st -> st.StudentNo).toList());
                    yield paged(p, d.Leaves.stream().filter(l -> kids.contains(l.StudentNo) || l.FromAppUserId.equals(u.UserId)).sorted(newest(l -> l.added, l -> l.QingJiaId)).toList(), this::leaveItem, null); }
                case "QingJia_GetList_FromTeacher" -> { User t = teacher(p);
                    yield paged(p, d.Leaves.stream().filter(l -> l.FromTeacherId.equals(t.TeacherId) || l.FromAppUserId.equals(t.UserId)).sorted(newest(l -> l.added, l -> l.QingJiaId)).toList(), this::leaveItem, null); }
                case "ShenHeQingJia" -> audit(p);
                case "DeleteShenQingQingJia" -> deleteLeave(p);
                case "GetTeacherNotShenHeQingJiaNum" -> { User t = teacher(p); yield flat("1", "", "Num", s(d.Leaves.stream().filter(l -> l.Status == 0 && l.FromTeacherId.equals(t.TeacherId)).count())); }
                case "TeacherSendMsg" -> sendNotice(p);
                case "TeacherSendTongZhiLog" -> { User u = auth(p); yield paged(p, d.Notices.stream().filter(t -> t.FromUserId.equals(u.UserId)).sorted(newest(t -> t.at, t -> t.TongZhiId)).toList(),
                        t -> noticeItem(t, "", t.StudentNos), null); }
                case "GetMyTongZhi" -> { User u = auth(p); yield paged(p, d.deliveries.stream().filter(x -> x.parentId.equals(u.UserId)).sorted(newest(x -> x.notice.at, x -> x.notice.TongZhiId)).toList(),
                        x -> noticeItem(x.notice, x.parentId, x.studentNos), x -> x.read = true); }
                case "GetMyTongZhi_NoReadNum" -> { User u = auth(p); yield flat("1", "", "NoReadNum", s(d.deliveries.stream().filter(x -> x.parentId.equals(u.UserId) && !x.read).count())); }
                case "AppOpinion_Add" -> addOpinion(p);
                case "AppOpinion_GetList" -> { User u = auth(p); yield paged(p, d.Opinions.stream().filter(o -> o.FromUserId.equals(u.UserId)).sorted(newest(o -> o.at, o -> o.OpinionId)).toList(), this::opinionItem, null); }
                case "AndroidVersion" -> { if (d.AndroidVersion == null) throw new Fail("暂无版本信息");
                    JsonObject v = new com.google.gson.Gson().toJsonTree(d.AndroidVersion).getAsJsonObject(); yield list(List.of(v)); }
                default -> throw new Fail("未知的操作: " + action);
            };
        } catch (Fail f) {
            return action != null && LISTS.contains(action) ? reply("0", f.getMessage(), List.of(), "PageCount", "0", "TotalCount", "0") : flat("0", f.getMessage());
        }
    }

    // ---- account ----

    JsonArray login(Map<String, String> p) {
        User u = d.userByMobile(req(p, "UserMobile", "手机号"));
        if (u == null || !u.UserPassWord.equals(p.get("UserPassWord"))) throw new Fail("手机号或密码错误");
        if (role(p.get("RoleId")) != u.RoleId) throw new Fail(u.RoleId == 1 ? "该账号是家长账号，请选择家长身份登录" : "该账号是教师账号，请选择教师身份登录");
        return flat("1", "登录成功", "UserId", u.UserId, "RongYunToken", tokenText(u), "TeacherPosition", u.TeacherPosition, "TeacherPositionId", u.TeacherPositionId,
                "TeacherId", u.TeacherId, "RoleId", s(u.RoleId), "UserName", u.UserName, "UserTouXiang", u.TouXiang);
    }

    JsonArray sendCode(Map<String, String> p, boolean forRegister) {
        String m = mobile(p);
        if (forRegister && d.userByMobile(m) != null) throw new Fail("该手机号已注册");
        if (!forRegister && d.userByMobile(m) == null) throw new Fail("该手机号尚未注册");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        (forRegister ? registerCodes : resetCodes).put(m, code);
        lastCodes.put(m, code);
        // The code is printed to standard output rather than texted, and lastCode hands it back,
        // so a test can read it.
        System.out.println("SchoolServer SMS to " + m + " (" + (forRegister ? "register" : "reset password") + "): " + code);
        return flat("1", "验证码已发送，请注意查收");
    }

    JsonArray register(Map<String, String> p) {
        String m = mobile(p), pw = req(p, "UserPassWord", "密码");
        if (role(p.get("RoleId")) != 1) throw new Fail("只能注册家长账号");
        if (d.userByMobile(m) != null) throw new Fail("该手机号已注册");
        checkCode(registerCodes, m, p.get("MobileCode"));
        User u = new User();
        u.UserId = d.nextId("user", d.Users.stream().map(x -> x.UserId).toList());
        u.UserMobile = m; u.UserPassWord = pw; u.RoleId = 1; u.UserName = m; u.RongYunToken = randomToken();
        d.Users.add(u);
        return flat("1", "注册成功", "UserMobile", m, "UserPassWord", pw);
    }

    JsonArray forgetPassword(Map<String, String> p) {
        String m = mobile(p), pw = req(p, "UserPassWord", "新密码");
        User u = d.userByMobile(m);
        if (u == null) throw new Fail("该手机号尚未注册");
        if (role(p.get("RoleId")) != u.RoleId) throw new Fail("身份选择有误");
        checkCode(resetCodes, m, p.get("MobileCode"));
        u.UserPassWord = pw;
        return flat("1", "密码已重置，请用新密码登录");
    }

    JsonArray editPassword(Map<String, String> p) {
        User u;
        try { u = auth(p); } catch (Fail f) { throw new Fail("原密码错误"); }
        u.UserPassWord = req(p, "NewPassWord", "新密码");
        return flat("1", "密码修改成功");
    }

    JsonArray editAvatar(Map<String, String> p, byte[] upload) {
        User u = auth(p);
        byte[] img = upload;
        if (img == null && p.get("UserTouXiang") != null)
            try { img = Base64.getDecoder().decode(p.get("UserTouXiang").trim()); } catch (IllegalArgumentException e) { img = null; }
        String ext = img == null ? null : img.length > 8 && (img[0] & 0xff) == 0x89 && img[1] == 'P' ? "png" : img.length > 3 && (img[0] & 0xff) == 0xFF && (img[1] & 0xff) == 0xD8 ? "jpg" : null;
        if (ext == null) throw new Fail("头像不是有效的图片");
        u.TouXiang = server.storeUpload("touxiang_" + u.UserId + "_" + d.nextId("upload", List.of()) + "." + ext, img);
        return flat("1", "头像已更新", "UserTouXiang", u.TouXiang);
    }

    // ---- people and classes ----

    JsonArray myStudents(Map<String, String> p) {
        User u = parent(p);
        List<Student> kids = d.childrenOf(u);
        if (kids.isEmpty()) throw new Fail("该账号还没有绑定学生");
        return list(kids.stream().map(st -> studentItem(st, u)).toList());
    }

    JsonArray myStudent(Map<String, String> p) {
        User u = parent(p);
        return list(List.of(studentItem(viewable(u, p.get("StudentNo")), u)));
    }

    JsonArray friends(Map<String, String> p) {
        User u = auth(p);
        String no = p.get("StudentNo");
        List<Student> students = no != null && !no.isEmpty() ? List.of(viewable(u, no))
                : u.teacher() ? u.ClassIds.stream().flatMap(c -> d.studentsOf(c).stream()).toList() : d.childrenOf(u);
        List<JsonObject> items = new ArrayList<>();
        for (Student st : students)
            if (u.teacher()) for (User par : parentsOrNone(st)) items.add(personItem(st, par, u));
            else for (User t : d.teachersOf(st)) items.add(personItem(st, u, t));
        return list(items);
    }

    JsonArray leaderClasses(Map<String, String> p) {
        leader(p);
        String level = req(p, "LevelName", "年级");
        if (!d.Levels.contains(level)) throw new Fail("没有这个年级");
        return list(d.Classes.stream().filter(c -> c.LevelName.equals(level)).map(this::classItem).toList());
    }

    JsonArray classStudents(Map<String, String> p) {
        User t = teacher(p);
        String classId = req(p, "ClassId", "班级");
        if (d.cls(classId) == null) throw new Fail("没有这个班级");
        if (!d.teaches(t, classId)) throw new Fail("您没有这个班级的权限");
        List<JsonObject> items = new ArrayList<>();
        for (Student st : d.studentsOf(classId)) for (User par : parentsOrNone(st)) items.add(personItem(st, par, t));
        return list(items);
    }

    // ---- campus card ----

    JsonArray cardLogs(Map<String, String> p, List<CardLog> logs, boolean byMonth, Function<CardLog, JsonObject> item) {
        User u = auth(p);
        Student st = viewable(u, p.get("StudentNo"));
        String ym = byMonth ? req(p, "YearMonth", "月份") : null;
        if (ym != null && !ym.matches("\\d{6}")) throw new Fail("月份格式应为yyyyMM");
        return paged(p, logs.stream().filter(c -> c.StudentNo.equals(st.StudentNo) && (ym == null || ym.equals(c.yearMonth))).sorted(newest(c -> c.at, c -> c.Id)).toList(), item, null);
    }

    JsonArray createBill(Map<String, String> p) {
        User u = parent(p);
        Student st = viewable(u, p.get("StudentNo"));
        if (d.School.IsCanFanTangChongZhi != 1) throw new Fail("该学校暂不支持饭堂充值");
        int price;
        try { price = Integer.parseInt(req(p, "ChongZhiPrice", "充值金额")); } catch (NumberFormatException e) { throw new Fail("充值金额应为整数"); }
        if (price < 1 || price > 5000) throw new Fail("充值金额应在1到5000元之间");
        Bill b = new Bill();
        b.BillId = d.nextId("bill", d.Bills.stream().map(x -> x.BillId).toList());
        b.StudentNo = st.StudentNo; b.FromAppUserId = u.UserId; b.ChongZhiPrice = s(price); b.Status = 0; b.at = now();
        b.Tn = LocalDateTime.now().format(CLIENT_TIME) + String.format("%07d", RANDOM.nextInt(10_000_000));
        d.Bills.add(b);
        return flat("1", "账单已生成", "tn", b.Tn, "BillId", b.BillId);
    }

    JsonArray payBill(Map<String, String> p) {
        User u = auth(p);
        Bill b = d.Bills.stream().filter(x -> x.BillId.equals(p.get("BillId")) && x.FromAppUserId.equals(u.UserId)).findFirst().orElseThrow(() -> new Fail("没有这个账单"));
        if (b.Status != 0) throw new Fail("该账单已支付");
        Student st = d.student(b.StudentNo);
        st.Balance = new java.math.BigDecimal(st.Balance).add(new java.math.BigDecimal(b.ChongZhiPrice)).setScale(2).toPlainString();
        b.Status = 2; b.dealAt = now();
        return flat("1", "充值成功");
    }

    // ---- leave ----

    JsonArray parentLeave(Map<String, String> p) {
        User u = parent(p);
        Student st = viewable(u, p.get("StudentNo"));
        User t = d.teacher(req(p, "FromTeacherId", "老师"));
        if (t == null || !d.teaches(t, st.ClassId)) throw new Fail("请选择该学生的老师");
        Leave l = newLeave(p, st, u, t);
        l.IsAdd = "0"; l.Status = 0;
        return flat("1", "请假申请已提交，请等待老师审批");
    }

    JsonArray teacherLeave(Map<String, String> p) {
        User t = teacher(p);
        Student st = viewable(t, p.get("StudentNo"));
        Leave l = newLeave(p, st, t, t);
        l.IsAdd = "1"; l.Status = 1;
        return flat("1", "请假已登记");
    }

    Leave newLeave(Map<String, String> p, Student st, User from, User teacher) {
        long start = clientTime(req(p, "QingJiaStartTime", "开始时间")), end = clientTime(req(p, "QingJiaEndTime", "结束时间"));
        if (end < start) throw new Fail("结束时间不能早于开始时间");
        Leave l = new Leave();
        l.QingJiaLiYou = req(p, "QingJiaLiYou", "请假理由").trim();
        l.QingJiaId = d.nextId("leave", d.Leaves.stream().map(x -> x.QingJiaId).toList());
        l.StudentNo = st.StudentNo; l.FromAppUserId = from.UserId; l.FromTeacherId = teacher.TeacherId; l.start = start; l.end = end; l.added = now();
        d.Leaves.add(l);
        return l;
    }

    JsonArray audit(Map<String, String> p) {
        User t = teacher(p);
        Leave l = leave(p.get("QingQingId"));
        if (!l.FromTeacherId.equals(t.TeacherId)) throw new Fail("该请假不由您审批");
        if (l.Status != 0) throw new Fail("该请假已审批");
        String result = p.get("ShenHeJieGuo"), why = Objects.requireNonNullElse(p.get("ShenHeLiYou"), "").trim();
        if (!"1".equals(result) && !"-1".equals(result)) throw new Fail("审批结果无效");
        if ("-1".equals(result) && why.isEmpty()) throw new Fail("请填写不通过的理由");
        l.Status = Integer.parseInt(result); l.ShenPiLiYou = why;
        return flat("1", l.Status == 1 ? "已批准" : "已驳回");
    }

    JsonArray deleteLeave(Map<String, String> p) {
        User u = parent(p);
        Leave l = leave(p.get("QingQingId"));
        if (!l.FromAppUserId.equals(u.UserId)) throw new Fail("只能撤回自己提交的请假");
        if (l.Status != 0) throw new Fail("已审批的请假不能撤回");
        d.Leaves.remove(l);
        return flat("1", "请假已撤回");
    }

    Leave leave(String id) { return d.Leaves.stream().filter(l -> l.QingJiaId.equals(id)).findFirst().orElseThrow(() -> new Fail("没有这条请假记录")); }

    // ---- notices and opinions ----

    JsonArray sendNotice(Map<String, String> p) {
        User t = teacher(p);
        String title = req(p, "TongZhiTitle", "通知标题"), content = req(p, "TongZhiContent", "通知内容");
        List<String> given = new ArrayList<>();
        for (String k : List.of("LevelName", "ClassId", "StudentNo")) if (p.get(k) != null && !p.get(k).isEmpty()) given.add(k);
        if (given.size() != 1) throw new Fail("请选择年级、班级或学生中的一种");
        String kind = given.get(0);
        Set<String> nos = new LinkedHashSet<>();
        for (String v : p.get(kind).split("_")) {
            if (v.isEmpty()) continue;
            switch (kind) {
                case "LevelName" -> { if (!t.leader()) throw new Fail("只有班主任可以按年级发送");
                    if (!d.Levels.contains(v)) throw new Fail("没有年级: " + v);
                    d.Classes.stream().filter(c -> c.LevelName.equals(v)).forEach(c -> d.studentsOf(c.ClassId).forEach(st -> nos.add(st.StudentNo))); }
                case "ClassId" -> { if (!d.teaches(t, v)) throw new Fail("没有班级或无权限: " + v);
                    d.studentsOf(v).forEach(st -> nos.add(st.StudentNo)); }
                default -> nos.add(viewable(t, v).StudentNo);
            }
        }
        if (nos.isEmpty()) throw new Fail("没有接收通知的学生");
        Notice n = new Notice();
        n.TongZhiId = d.nextId("notice", d.Notices.stream().map(x -> x.TongZhiId).toList());
        n.FromUserId = t.UserId; n.TongZhiTitle = title; n.TongZhiContent = content; n.at = now(); n.StudentNos.addAll(nos);
        d.Notices.add(n);
        d.deliver(n);
        return flat("1", "通知发送成功");
    }

    JsonArray addOpinion(Map<String, String> p) {
        User u = auth(p);
        Opinion o = new Opinion();
        o.OpinionTitle = req(p, "OpinionTitle", "标题"); o.OpinionContent = req(p, "OpinionContent", "内容");
        o.OpinionId = d.nextId("opinion", d.Opinions.stream().map(x -> x.OpinionId).toList());
        o.FromUserId = u.UserId; o.at = now();
        d.Opinions.add(o);
        return flat("1", "提交成功，感谢您的意见");
    }

    // ---- items ----

    JsonObject studentItem(Student st, User parent) {
        SchoolClass c = d.cls(st.ClassId);
        JsonObject o = obj("AppUserId", parent.UserId, "AppUserMobile", parent.UserMobile, "AppUserRoleId", s(parent.RoleId), "AppUserRongYunToken", tokenText(parent),
                "AppUserTouXiang", parent.TouXiang, "CardTypeName", st.CardTypeName, "ClassName", c.ClassName, "IntoStudentYear", st.IntoStudentYear, "LevelName", c.LevelName,
                "SchoolName", d.School.SchoolName, "StudentCardNo", st.StudentCardNo, "StudentName", st.StudentName, "StudentNo", st.StudentNo, "StudentSex", st.StudentSex);
        o.addProperty("IsCanFanTangChongZhi", d.School.IsCanFanTangChongZhi);
        return o;
    }

    /** A Teacher item (§3.2): one student with one parent (may be null) and one teacher. */
    JsonObject personItem(Student st, User parent, User t) {
        SchoolClass c = d.cls(st.ClassId);
        Relation r = parent == null ? null : d.relation(st.StudentNo, parent.UserId);
        return obj("RelId", r == null ? "" : r.RelId, "StudentAppUserId", parent == null ? "0" : parent.UserId, "StudentAppUserMobile", parent == null ? "" : parent.UserMobile,
                "StudentAppUserTouXiang", parent == null ? "" : parent.TouXiang, "StudentClassName", c.ClassName, "StudentLevelName", c.LevelName, "StudentName", st.StudentName,
                "StudentNo", st.StudentNo, "StudentRongYunToken", parent == null ? "" : tokenText(parent), "TeacherAppUserId", t.UserId, "TeacherAppUserMobile", t.UserMobile,
                "TeacherAppUserTouXiang", t.TouXiang, "TeacherId", t.TeacherId, "TeacherMemo", t.TeacherMemo, "TeacherName", t.UserName, "TeacherRongYunToken", tokenText(t));
    }

    JsonObject classItem(SchoolClass c) { return obj("ClassId", c.ClassId, "ClassName", c.ClassName, "LevelName", c.LevelName); }

    JsonObject leaveItem(Leave l) {
        Student st = d.student(l.StudentNo);
        SchoolClass c = d.cls(st.ClassId);
        User from = d.user(l.FromAppUserId), t = d.teacher(l.FromTeacherId);
        JsonObject o = obj("CardTypeName", st.CardTypeName, "ClassName", c.ClassName, "FromAppUserId", l.FromAppUserId, "FromAppUserMobile", from == null ? "" : from.UserMobile,
                "FromTeacherId", l.FromTeacherId, "IntoStudentYear", st.IntoStudentYear, "IsAdd", l.IsAdd, "LevelName", c.LevelName, "QingJiaId", l.QingJiaId,
                "QingJiaLiYou", l.QingJiaLiYou, "SchoolCode", d.School.SchoolCode, "SchoolName", d.School.SchoolName, "ShenPiLiYou", l.ShenPiLiYou,
                "StatusName", STATUS_NAMES[l.Status + 1], "StudentCardNo", st.StudentCardNo, "StudentClassId", st.ClassId, "StudentId", st.StudentId,
                "StudentName", st.StudentName, "StudentNo", st.StudentNo, "StudentSex", st.StudentSex, "StudentTypeId", st.StudentTypeId, "TeacherName", t == null ? "" : t.UserName);
        o.addProperty("QingJiaStartTime", l.start); o.addProperty("QingJiaEndTime", l.end); o.addProperty("Status", l.Status);
        return o;
    }

    JsonObject noticeItem(Notice n, String parentId, List<String> nos) {
        User from = d.user(n.FromUserId);
        return obj("FromTeacherId", from == null ? "" : from.TeacherId, "SchoolCode", d.School.SchoolCode, "StudentAppId", parentId,
                "StudentId", String.join("_", nos.stream().map(d::student).filter(Objects::nonNull).map(st -> st.StudentId).toList()), "StudentNo", String.join("_", nos),
                "TeacherName", from == null ? "" : from.UserName, "TongZhiContent", n.TongZhiContent, "TongZhiId", n.TongZhiId, "TongZhiTime", s(n.at), "TongZhiTitle", n.TongZhiTitle);
    }

    JsonObject opinionItem(Opinion o) {
        return obj("DealResult", o.DealResult, "DealStatus", o.DealStatus, "FromUserId", o.FromUserId, "OpinionAddTime", s(o.at), "OpinionContent", o.OpinionContent,
                "OpinionId", o.OpinionId, "OpinionTitle", o.OpinionTitle);
    }

    JsonObject billItem(Bill b) {
        Student st = d.student(b.StudentNo);
        SchoolClass c = d.cls(st.ClassId);
        User from = d.user(b.FromAppUserId);
        JsonObject o = obj("AddTime", s(b.at), "BillId", b.BillId, "CardTypeName", st.CardTypeName, "ChongZhiPrice", b.ChongZhiPrice, "ChongZhiTime", b.dealAt == 0 ? "" : s(b.dealAt),
                "ClassName", c.ClassName, "DealTime", b.dealAt == 0 ? "" : s(b.dealAt), "FromAppUserId", b.FromAppUserId, "FromAppUserMobile", from == null ? "" : from.UserMobile,
                "IntoStudentYear", st.IntoStudentYear, "LevelName", c.LevelName, "SchoolCode", d.School.SchoolCode, "SchoolName", d.School.SchoolName,
                "StudentCardNo", st.StudentCardNo, "StudentClassId", st.ClassId, "StudentId", st.StudentId, "StudentName", st.StudentName, "StudentNo", st.StudentNo,
                "StudentSex", st.StudentSex, "StudentTypeId", st.StudentTypeId);
        o.addProperty("Status", b.Status);
        return o;
    }

    // ---- checks ----

    /** Checks UserMobile/UserPassWord, and UserId when sent. */
    User auth(Map<String, String> p) {
        User u = d.userByMobile(Objects.requireNonNullElse(p.get("UserMobile"), ""));
        if (u == null || !u.UserPassWord.equals(p.get("UserPassWord"))) throw new Fail("用户验证失败，请重新登录");
        String id = p.get("UserId");
        if (id != null && !id.isEmpty() && !id.equals(u.UserId)) throw new Fail("用户验证失败，请重新登录");
        return u;
    }
    User parent(Map<String, String> p) { User u = auth(p); if (u.teacher()) throw new Fail("该功能仅限家长使用"); return u; }
    User teacher(Map<String, String> p) { User u = auth(p); if (!u.teacher()) throw new Fail("该功能仅限教师使用"); return u; }
    User leader(Map<String, String> p) { User u = teacher(p); if (!u.leader()) throw new Fail("该功能仅限班主任使用"); return u; }

    Student viewable(User u, String no) {
        Student st = no == null ? null : d.student(no);
        if (st == null) throw new Fail("没有这个学生");
        if (!d.mayView(u, st)) throw new Fail("您无权查看该学生");
        return st;
    }

    List<User> parentsOrNone(Student st) { List<User> ps = d.parentsOf(st.StudentNo); return ps.isEmpty() ? Collections.singletonList(null) : ps; }

    void checkCode(Map<String, String> codes, String mobile, String code) {
        String want = codes.get(mobile);
        if (want == null) throw new Fail("请先获取验证码");
        if (!want.equals(code == null ? null : code.trim())) throw new Fail("验证码错误");
        codes.remove(mobile);
    }

    static String req(Map<String, String> p, String key, String label) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail("请填写" + label);
        return v;
    }
    static String mobile(Map<String, String> p) {
        String m = req(p, "UserMobile", "手机号").trim();
        if (!m.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        return m;
    }
    static int role(String r) { return "1".equals(r) || "家长".equals(r) ? 1 : "2".equals(r) || "教师".equals(r) ? 2 : 0; }
    static long clientTime(String t) {
        try { return LocalDateTime.parse(t, CLIENT_TIME).atZone(SchoolData.ZONE).toEpochSecond(); } catch (DateTimeParseException e) { throw new Fail("时间格式应为yyyyMMddHHmmss"); }
    }

    // ---- reply building ----

    <T> JsonArray paged(Map<String, String> p, List<T> all, Function<T, JsonObject> item, Consumer<T> shown) {
        int index = number(p.get("PageIndex"), 1), size = number(p.get("PageSize"), 10);
        if (index < 1 || size < 1) throw new Fail("分页参数无效");
        int total = all.size(), pages = (total + size - 1) / size;
        int from = (int) Math.min((long) (index - 1) * size, total), to = Math.min(from + size, total);
        List<T> slice = all.subList(from, to);
        if (shown != null) slice.forEach(shown);
        return reply("1", "", slice.stream().map(item).toList(), "PageCount", s(pages), "TotalCount", s(total));
    }

    static int number(String v, int dflt) {
        if (v == null || v.isEmpty()) return dflt;
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { throw new Fail("分页参数无效"); }
    }

    static <T> Comparator<T> newest(Function<T, Long> time, Function<T, String> id) {
        return Comparator.<T, Long>comparing(time).thenComparing(x -> { try { return Long.parseLong(id.apply(x)); } catch (NumberFormatException e) { return 0L; } }).reversed();
    }

    static JsonArray flat(String state, String message, String... kv) { return reply(state, message, null, kv); }
    static JsonArray list(List<JsonObject> items) { return reply("1", "", items); }

    /** State, Message, the other pairs, then (for lists) the {"date":[...]} element. */
    static JsonArray reply(String state, String message, List<JsonObject> items, String... kv) {
        JsonArray a = new JsonArray();
        a.add(obj("Key", "State", "Value", state));
        a.add(obj("Key", "Message", "Value", message));
        for (int i = 0; i < kv.length; i += 2) a.add(obj("Key", kv[i], "Value", kv[i + 1]));
        if (items != null) {
            JsonArray date = new JsonArray();
            items.forEach(date::add);
            JsonObject last = new JsonObject();
            last.add("date", date);
            a.add(last);
        }
        return a;
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return o;
    }

    String sid(CardLog c) { Student st = d.student(c.StudentNo); return st == null ? "" : st.StudentId; }
    static String s(long v) { return String.valueOf(v); }
    static long now() { return System.currentTimeMillis() / 1000; }
    static String tokenText(User u) {
        JsonObject t = new JsonObject();
        t.addProperty("code", 200); t.addProperty("userId", u.UserId); t.addProperty("token", u.RongYunToken);
        return t.toString();
    }
    /**
     * Random bytes, not a token issued by RongCloud, so a client cannot sign in to the RongCloud
     * service with it.
     */
    static String randomToken() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
    String lastCode(String mobile) { return lastCodes.get(mobile); }
}
