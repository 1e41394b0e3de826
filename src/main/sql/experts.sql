-- experts.db: the reference data that the app ships as assets/experts.db (built from this file with sqlite3).
-- Read by SqlHelper (province, city, fields_group, fields, qualifications) and takhir/tadie/TTSqlHelper (takhirtadie).
-- province_id = index in R.array.province_names (0: nothing chosen, 1..31: provinces, 32: all provinces).
-- Field groups shown by the app are those with fields_group_parent = 100003; getFields(1) is loaded first.
-- Plain placeholder data, not an official list of fields or index values.

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE province (province_id INTEGER PRIMARY KEY, province_name TEXT);
INSERT INTO province VALUES (1, 'آذربایجان شرقی');
INSERT INTO province VALUES (2, 'آذربایجان غربی');
INSERT INTO province VALUES (3, 'اردبیل');
INSERT INTO province VALUES (4, 'اصفهان');
INSERT INTO province VALUES (5, 'البرز');
INSERT INTO province VALUES (6, 'ایلام');
INSERT INTO province VALUES (7, 'بوشهر');
INSERT INTO province VALUES (8, 'تهران');
INSERT INTO province VALUES (9, 'چهارمحال و بختیاری');
INSERT INTO province VALUES (10, 'خراسان جنوبی');
INSERT INTO province VALUES (11, 'خراسان رضوی');
INSERT INTO province VALUES (12, 'خراسان شمالی');
INSERT INTO province VALUES (13, 'خوزستان');
INSERT INTO province VALUES (14, 'زنجان');
INSERT INTO province VALUES (15, 'سمنان');
INSERT INTO province VALUES (16, 'سیستان و بلوچستان');
INSERT INTO province VALUES (17, 'فارس');
INSERT INTO province VALUES (18, 'قزوین');
INSERT INTO province VALUES (19, 'قم');
INSERT INTO province VALUES (20, 'کردستان');
INSERT INTO province VALUES (21, 'کرمان');
INSERT INTO province VALUES (22, 'کرمانشاه');
INSERT INTO province VALUES (23, 'کهگیلویه و بویراحمد');
INSERT INTO province VALUES (24, 'گلستان');
INSERT INTO province VALUES (25, 'گیلان');
INSERT INTO province VALUES (26, 'لرستان');
INSERT INTO province VALUES (27, 'مازندران');
INSERT INTO province VALUES (28, 'مرکزی');
INSERT INTO province VALUES (29, 'هرمزگان');
INSERT INTO province VALUES (30, 'همدان');
INSERT INTO province VALUES (31, 'یزد');

CREATE TABLE city (city_id INTEGER PRIMARY KEY, province_id INTEGER, city_name TEXT);
-- province 0 (nothing chosen) and 32 (all provinces) each get one entry, as the spinners load their first city
INSERT INTO city VALUES (0, 0, 'انتخاب شهر');
INSERT INTO city VALUES (101, 1, 'تبریز');
INSERT INTO city VALUES (102, 1, 'مراغه');
INSERT INTO city VALUES (201, 2, 'ارومیه');
INSERT INTO city VALUES (301, 3, 'اردبیل');
INSERT INTO city VALUES (401, 4, 'اصفهان');
INSERT INTO city VALUES (402, 4, 'کاشان');
INSERT INTO city VALUES (501, 5, 'کرج');
INSERT INTO city VALUES (601, 6, 'ایلام');
INSERT INTO city VALUES (701, 7, 'بوشهر');
INSERT INTO city VALUES (801, 8, 'تهران');
INSERT INTO city VALUES (802, 8, 'شهریار');
INSERT INTO city VALUES (803, 8, 'ورامین');
INSERT INTO city VALUES (901, 9, 'شهرکرد');
INSERT INTO city VALUES (1001, 10, 'بیرجند');
INSERT INTO city VALUES (1101, 11, 'مشهد');
INSERT INTO city VALUES (1102, 11, 'نیشابور');
INSERT INTO city VALUES (1201, 12, 'بجنورد');
INSERT INTO city VALUES (1301, 13, 'اهواز');
INSERT INTO city VALUES (1302, 13, 'دزفول');
INSERT INTO city VALUES (1401, 14, 'زنجان');
INSERT INTO city VALUES (1501, 15, 'سمنان');
INSERT INTO city VALUES (1601, 16, 'زاهدان');
INSERT INTO city VALUES (1701, 17, 'شیراز');
INSERT INTO city VALUES (1702, 17, 'مرودشت');
INSERT INTO city VALUES (1801, 18, 'قزوین');
INSERT INTO city VALUES (1901, 19, 'قم');
INSERT INTO city VALUES (2001, 20, 'سنندج');
INSERT INTO city VALUES (2101, 21, 'کرمان');
INSERT INTO city VALUES (2201, 22, 'کرمانشاه');
INSERT INTO city VALUES (2301, 23, 'یاسوج');
INSERT INTO city VALUES (2401, 24, 'گرگان');
INSERT INTO city VALUES (2501, 25, 'رشت');
INSERT INTO city VALUES (2601, 26, 'خرم‌آباد');
INSERT INTO city VALUES (2701, 27, 'ساری');
INSERT INTO city VALUES (2702, 27, 'بابل');
INSERT INTO city VALUES (2801, 28, 'اراک');
INSERT INTO city VALUES (2901, 29, 'بندرعباس');
INSERT INTO city VALUES (3001, 30, 'همدان');
INSERT INTO city VALUES (3101, 31, 'یزد');
INSERT INTO city VALUES (3200, 32, 'همه شهرها');

CREATE TABLE fields_group (fields_group_id INTEGER PRIMARY KEY, fields_group_name TEXT, fields_group_parent INTEGER);
INSERT INTO fields_group VALUES (1, 'حقوقی', 100003);
INSERT INTO fields_group VALUES (2, 'کیفری', 100003);
INSERT INTO fields_group VALUES (3, 'خانواده', 100003);
INSERT INTO fields_group VALUES (4, 'تجاری', 100003);
INSERT INTO fields_group VALUES (5, 'ثبتی و اداری', 100003);

CREATE TABLE fields (field_id INTEGER PRIMARY KEY, field_parent_id INTEGER, field_name TEXT);
INSERT INTO fields VALUES (101, 1, 'دعاوی ملکی');
INSERT INTO fields VALUES (102, 1, 'قراردادها');
INSERT INTO fields VALUES (103, 1, 'مطالبه وجه');
INSERT INTO fields VALUES (201, 2, 'جرائم علیه اشخاص');
INSERT INTO fields VALUES (202, 2, 'جرائم مالی');
INSERT INTO fields VALUES (301, 3, 'طلاق');
INSERT INTO fields VALUES (302, 3, 'مهریه و نفقه');
INSERT INTO fields VALUES (303, 3, 'حضانت');
INSERT INTO fields VALUES (401, 4, 'شرکت‌ها');
INSERT INTO fields VALUES (402, 4, 'ورشکستگی');
INSERT INTO fields VALUES (501, 5, 'امور ثبتی');
INSERT INTO fields VALUES (502, 5, 'دیوان عدالت اداری');

CREATE TABLE qualifications (qual_id INTEGER PRIMARY KEY, qual_field_id INTEGER, qual_name TEXT);
INSERT INTO qualifications VALUES (1011, 101, 'تنظیم دادخواست');
INSERT INTO qualifications VALUES (1012, 101, 'مشاوره ملکی');
INSERT INTO qualifications VALUES (1021, 102, 'تنظیم قرارداد');
INSERT INTO qualifications VALUES (1022, 102, 'بررسی قرارداد');
INSERT INTO qualifications VALUES (1031, 103, 'وصول چک و سفته');
INSERT INTO qualifications VALUES (1032, 103, 'مشاوره');
INSERT INTO qualifications VALUES (2011, 201, 'دفاع در دادگاه کیفری');
INSERT INTO qualifications VALUES (2012, 201, 'شکایت کیفری');
INSERT INTO qualifications VALUES (2021, 202, 'کلاهبرداری و خیانت در امانت');
INSERT INTO qualifications VALUES (2022, 202, 'چک بلامحل');
INSERT INTO qualifications VALUES (3011, 301, 'طلاق توافقی');
INSERT INTO qualifications VALUES (3012, 301, 'طلاق از طرف زوجه');
INSERT INTO qualifications VALUES (3021, 302, 'مطالبه مهریه');
INSERT INTO qualifications VALUES (3022, 302, 'مطالبه نفقه');
INSERT INTO qualifications VALUES (3031, 303, 'حضانت و ملاقات فرزند');
INSERT INTO qualifications VALUES (4011, 401, 'ثبت شرکت');
INSERT INTO qualifications VALUES (4012, 401, 'دعاوی شرکا');
INSERT INTO qualifications VALUES (4021, 402, 'اعلام ورشکستگی');
INSERT INTO qualifications VALUES (5011, 501, 'اسناد رسمی');
INSERT INTO qualifications VALUES (5012, 501, 'اعتراض به ثبت');
INSERT INTO qualifications VALUES (5021, 502, 'شکایت از ادارات');

-- one row a year: the monthly index from farvardin to esfand, the year's average and its rise (percent) over the year before
CREATE TABLE takhirtadie (sal INTEGER, farv REAL, ord REAL, khor REAL, tir REAL, mord REAL, shah REAL, mehr REAL, aban REAL, azar REAL, dey REAL, bahm REAL, esfa REAL, avg REAL, tavarrom REAL);
INSERT INTO takhirtadie VALUES (1390, 1000.0, 1015.0, 1030.2, 1045.7, 1061.4, 1077.3, 1093.4, 1109.8, 1126.5, 1143.4, 1160.5, 1177.9, 1086.8, 0.0);
INSERT INTO takhirtadie VALUES (1391, 1195.6, 1213.6, 1231.8, 1250.2, 1269.0, 1288.0, 1307.3, 1327.0, 1346.9, 1367.1, 1387.6, 1408.4, 1299.4, 19.6);
INSERT INTO takhirtadie VALUES (1392, 1429.5, 1450.9, 1472.7, 1494.8, 1517.2, 1540.0, 1563.1, 1586.5, 1610.3, 1634.5, 1659.0, 1683.9, 1553.5, 19.6);
INSERT INTO takhirtadie VALUES (1393, 1709.1, 1734.8, 1760.8, 1787.2, 1814.0, 1841.2, 1868.8, 1896.9, 1925.3, 1954.2, 1983.5, 2013.3, 1857.4, 19.6);
INSERT INTO takhirtadie VALUES (1394, 2043.5, 2074.1, 2105.2, 2136.8, 2168.9, 2201.4, 2234.4, 2267.9, 2302.0, 2336.5, 2371.5, 2407.1, 2220.8, 19.6);
INSERT INTO takhirtadie VALUES (1395, 2443.2, 2479.9, 2517.1, 2554.8, 2593.1, 2632.0, 2671.5, 2711.6, 2752.3, 2793.6, 2835.5, 2878.0, 2655.2, 19.6);
INSERT INTO takhirtadie VALUES (1396, 2921.2, 2965.0, 3009.4, 3054.6, 3100.4, 3146.9, 3194.1, 3242.0, 3290.7, 3340.0, 3390.1, 3441.0, 3174.6, 19.6);
