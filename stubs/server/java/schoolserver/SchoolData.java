// Stands in for the school's back-end server (a test stand-in, not the real server): its in-memory data, seeded from seed.json.
package schoolserver;

import com.google.gson.Gson;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;

/** Records are plain objects with fields named as in the seed file; all state lives here and is guarded by the server's lock. */
final class SchoolData {
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final DateTimeFormatter SEED_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter YM = DateTimeFormatter.ofPattern("yyyyMM");

    static final class School { String SchoolCode = "", SchoolName = ""; int IsCanFanTangChongZhi; }
    static final class SchoolClass { String ClassId, ClassName, LevelName; }
    static final class User {
        String UserId, UserMobile, UserPassWord, UserName = "", TouXiang = "", RongYunToken;
        int RoleId;                                   // 1 parent, 2 teacher
        String TeacherId = "", TeacherPositionId = "", TeacherPosition = "", TeacherMemo = "";
        List<String> ClassIds = new ArrayList<>();
        boolean teacher() { return RoleId == 2; }
        boolean leader() { return teacher() && "1".equals(TeacherPositionId); }
    }
    static final class Student { String StudentId, StudentNo, StudentName, StudentSex = "", ClassId, StudentCardNo = "", CardTypeName = "", IntoStudentYear = "", StudentTypeId = "", Balance = "0.00"; }
    static final class Relation { String RelId, StudentNo, UserId; }
    /** One campus-card record of any kind (attendance, meal, spending, library). */
    static final class CardLog {
        String Id, StudentNo, Time, Price, YongTu, BookId, BookName, BookAuthor, BookBiaoQian, BookChuBanTime;
        Object Month; int Day; Integer ReturnAfterDays;
        long at, returnAt; String yearMonth;
    }
    static final class Leave {
        String QingJiaId, StudentNo, FromAppUserId, FromTeacherId, Start, End, QingJiaLiYou, ShenPiLiYou = "", IsAdd = "0", AddTime;
        int Status; long start, end, added;
    }
    static final class Notice {
        String TongZhiId, FromUserId, TongZhiTitle, TongZhiContent, Time;
        List<String> StudentNos = new ArrayList<>(), ReadBy = new ArrayList<>();
        long at;
    }
    /** A notice as delivered to one parent: the children it concerned and whether the parent has listed it. */
    static final class Delivery { Notice notice; String parentId; List<String> studentNos = new ArrayList<>(); boolean read; }
    static final class Opinion { String OpinionId, FromUserId, OpinionTitle, OpinionContent, Time, DealStatus = "未处理", DealResult = ""; long at; }
    static final class Bill { String BillId, StudentNo, FromAppUserId, ChongZhiPrice, Time, DealTime, Tn = ""; int Status; long at, dealAt; }
    static final class AndroidVersion { int VersionId, VersionCode; String VersionName, VersionContent, VersionAddTime, VersionPath, VersionType; }
    static final class Area { String AreaName, Address, Phone; }

    School School = new School();
    List<String> Levels = new ArrayList<>();
    List<SchoolClass> Classes = new ArrayList<>();
    List<User> Users = new ArrayList<>();
    List<Student> Students = new ArrayList<>();
    List<Relation> Relations = new ArrayList<>();
    List<CardLog> KaoQin = new ArrayList<>(), JiuCan = new ArrayList<>(), XiaoFei = new ArrayList<>(), Books = new ArrayList<>();
    List<Leave> Leaves = new ArrayList<>();
    List<Notice> Notices = new ArrayList<>();
    List<Opinion> Opinions = new ArrayList<>();
    List<Bill> Bills = new ArrayList<>();
    AndroidVersion AndroidVersion;
    List<Area> Areas = new ArrayList<>();

    transient List<Delivery> deliveries = new ArrayList<>();
    transient Map<String, Integer> counters = new HashMap<>();

    static SchoolData load(Path seed) throws IOException {
        SchoolData d = new Gson().fromJson(Files.readString(seed, StandardCharsets.UTF_8), SchoolData.class);
        d.deliveries = new ArrayList<>();
        d.counters = new HashMap<>();
        YearMonth now = YearMonth.now(ZONE);
        int n = 0;
        for (List<CardLog> logs : List.of(d.KaoQin, d.JiuCan, d.XiaoFei, d.Books))
            for (CardLog c : logs) {
                if (c.Id == null) c.Id = String.valueOf(++n);
                YearMonth ym = c.Month instanceof Number num ? now.plusMonths(num.longValue()) : YearMonth.parse(String.valueOf(c.Month), YM);
                c.at = ym.atDay(Math.min(c.Day, ym.lengthOfMonth())).atTime(java.time.LocalTime.parse(c.Time)).atZone(ZONE).toEpochSecond();
                c.yearMonth = ym.format(YM);
                c.returnAt = c.ReturnAfterDays == null ? 0 : c.at + c.ReturnAfterDays * 86400L;
            }
        for (Leave l : d.Leaves) { l.start = seconds(l.Start); l.end = seconds(l.End); l.added = seconds(l.AddTime); }
        for (Opinion o : d.Opinions) o.at = seconds(o.Time);
        for (Bill b : d.Bills) { b.at = seconds(b.Time); b.dealAt = b.DealTime == null ? 0 : seconds(b.DealTime); }
        for (Notice t : d.Notices) { t.at = seconds(t.Time); d.deliver(t); }
        for (User u : d.Users) if (u.RongYunToken == null) u.RongYunToken = Actions.randomToken();
        return d;
    }

    static long seconds(String seedTime) { return LocalDateTime.parse(seedTime, SEED_TIME).atZone(ZONE).toEpochSecond(); }

    /** Next free numeric id for a kind of record, above every seeded one. */
    String nextId(String kind, List<String> existing) {
        int next = counters.computeIfAbsent(kind, k -> existing.stream().mapToInt(s -> { try { return Integer.parseInt(s); } catch (RuntimeException e) { return 0; } }).max().orElse(0)) + 1;
        counters.put(kind, next);
        return String.valueOf(next);
    }

    /** Creates one delivery per parent of the notice's students. */
    void deliver(Notice t) {
        Map<String, Delivery> byParent = new LinkedHashMap<>();
        for (String no : t.StudentNos)
            for (User p : parentsOf(no)) {
                Delivery dl = byParent.computeIfAbsent(p.UserId, k -> { Delivery x = new Delivery(); x.notice = t; x.parentId = k; x.read = t.ReadBy.contains(k); return x; });
                dl.studentNos.add(no);
            }
        deliveries.addAll(byParent.values());
    }

    User user(String id) { return Users.stream().filter(u -> u.UserId.equals(id)).findFirst().orElse(null); }
    User userByMobile(String m) { return Users.stream().filter(u -> u.UserMobile.equals(m)).findFirst().orElse(null); }
    User teacher(String teacherId) { return Users.stream().filter(u -> u.teacher() && u.TeacherId.equals(teacherId)).findFirst().orElse(null); }
    Student student(String no) { return Students.stream().filter(s -> s.StudentNo.equals(no)).findFirst().orElse(null); }
    SchoolClass cls(String id) { return Classes.stream().filter(c -> c.ClassId.equals(id)).findFirst().orElse(null); }
    List<Student> studentsOf(String classId) { return Students.stream().filter(s -> s.ClassId.equals(classId)).toList(); }
    List<Student> childrenOf(User parent) { return Relations.stream().filter(r -> r.UserId.equals(parent.UserId)).map(r -> student(r.StudentNo)).filter(Objects::nonNull).toList(); }
    List<User> parentsOf(String studentNo) { return Relations.stream().filter(r -> r.StudentNo.equals(studentNo)).map(r -> user(r.UserId)).filter(Objects::nonNull).toList(); }
    Relation relation(String studentNo, String userId) { return Relations.stream().filter(r -> r.StudentNo.equals(studentNo) && r.UserId.equals(userId)).findFirst().orElse(null); }
    /** Teachers linked to the student's class. */
    List<User> teachersOf(Student s) { return Users.stream().filter(u -> u.teacher() && u.ClassIds.contains(s.ClassId)).toList(); }
    /** A head teacher (position "1") sees the whole school; any other teacher the classes linked to them. */
    boolean teaches(User t, String classId) { return t.teacher() && (t.leader() ? cls(classId) != null : t.ClassIds.contains(classId)); }
    boolean mayView(User u, Student s) { return u.teacher() ? teaches(u, s.ClassId) : relation(s.StudentNo, u.UserId) != null; }
}
