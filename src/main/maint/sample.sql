-- A small data set for the counter maintenance consoles (README, "001_cn data"): two users (uids.txt) and three of
-- their statuses, each in the tables that a console pages through, with comment counts in the database that the
-- Redis counters lack. Table names as the code computes them: crc32 of the id's decimal text, % 8 for a database,
-- % 256 in hex for a table. Safe to load again.
--   users 1599000000001 (statuses ...549, ...551; 3 comment mentions), 1599000000002 (status ...550; 1 mention)
--   statuses of 2012-06-20 (the years of the counter tables): 3458903832527549 (3 comments), ...550 (1), ...551 (2)
SET @u1 = 1599000000001, @u2 = 1599000000002;
SET @s1 = 3458903832527549, @s2 = 3458903832527550, @s3 = 3458903832527551;
-- the status index (StatusCounterMaintConsole, CollectStatusIdFromDB: status_0 .. status_3, status_base_0 .. _7)
REPLACE INTO status_1.status_base_3 (id, uid) VALUES (@s1, @u1), (@s3, @u1);
REPLACE INTO status_2.status_base_5 (id, uid) VALUES (@s2, @u2);
-- the content databases (StatusCounterMaintConsoleFromContent: mblog<id % 100>.status)
EXECUTE IMMEDIATE CONCAT('REPLACE INTO mblog', @s1 % 100, '.status (id) VALUES (?)') USING @s1;
EXECUTE IMMEDIATE CONCAT('REPLACE INTO mblog', @s2 % 100, '.status (id) VALUES (?)') USING @s2;
EXECUTE IMMEDIATE CONCAT('REPLACE INTO mblog', @s3 % 100, '.status (id) VALUES (?)') USING @s3;
-- the users' timelines of this month (StatusCounterMaintConsoleFromUserTimeline)
SET @month = DATE_FORMAT(CURDATE(), '%Y%m');
EXECUTE IMMEDIATE CONCAT('REPLACE INTO status_timeline_', CRC32(@u1) % 8, '.timeline_', @month,
	' (uid, status_id, created_at) VALUES (?, ?, NOW()), (?, ?, NOW())') USING @u1, @s1, @u1, @s3;
EXECUTE IMMEDIATE CONCAT('REPLACE INTO status_timeline_', CRC32(@u2) % 8, '.timeline_', @month,
	' (uid, status_id, created_at) VALUES (?, ?, NOW())') USING @u2, @s2;
-- comment counts of the statuses (commentShardDao.getStatusCmtSI: cmt_N.status_cmt_si_XX)
EXECUTE IMMEDIATE CONCAT('REPLACE INTO cmt_', CRC32(@s1) % 8, '.status_cmt_si_', LPAD(LOWER(HEX(CRC32(@s1) % 256)), 2, '0'),
	' (status_id, stat_date, min_cmt_id, count) VALUES (?, ?, ?, 3)') USING @s1, DATE_FORMAT(CURDATE(), '%Y-%m-01'), @s1 + 1;
EXECUTE IMMEDIATE CONCAT('REPLACE INTO cmt_', CRC32(@s2) % 8, '.status_cmt_si_', LPAD(LOWER(HEX(CRC32(@s2) % 256)), 2, '0'),
	' (status_id, stat_date, min_cmt_id, count) VALUES (?, ?, ?, 1)') USING @s2, DATE_FORMAT(CURDATE(), '%Y-%m-01'), @s2 + 1;
EXECUTE IMMEDIATE CONCAT('REPLACE INTO cmt_', CRC32(@s3) % 8, '.status_cmt_si_', LPAD(LOWER(HEX(CRC32(@s3) % 256)), 2, '0'),
	' (status_id, stat_date, min_cmt_id, count) VALUES (?, ?, ?, 2)') USING @s3, DATE_FORMAT(CURDATE(), '%Y-%m-01'), @s3 + 1;
-- comment mentions of the users (commentShardDao.getCmtMentionsCount: cmt_ext_N.cmt_mention_XX)
EXECUTE IMMEDIATE CONCAT('REPLACE INTO cmt_ext_', CRC32(@u1) % 8, '.cmt_mention_', LPAD(LOWER(HEX(CRC32(@u1) % 256)), 2, '0'),
	' (m_uid, cmt_id) VALUES (?, ?), (?, ?), (?, ?)') USING @u1, @s1 + 1, @u1, @s1 + 2, @u1, @s3 + 1;
EXECUTE IMMEDIATE CONCAT('REPLACE INTO cmt_ext_', CRC32(@u2) % 8, '.cmt_mention_', LPAD(LOWER(HEX(CRC32(@u2) % 256)), 2, '0'),
	' (m_uid, cmt_id) VALUES (?, ?)') USING @u2, @s2 + 1;
