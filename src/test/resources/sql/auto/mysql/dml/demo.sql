INSERT INTO demo (name) VALUES ('a'), ('b'), ('c'), ('d'), ('e');
