-- 002_com long texts by mid (ContentSliceDao): the encoded long text in slices numbered from 1.
CREATE TABLE IF NOT EXISTS content_slice (mid BIGINT NOT NULL, total INT NOT NULL, num INT NOT NULL, content BLOB NOT NULL,
	PRIMARY KEY (mid, num));
