{
"1":"A rare Ball that catches any wild Pokémon.",
"2":"A better Ball than a Great Ball.",
"3":"A better Ball than a Poké Ball.",
"4":"The standard Ball for catching Pokémon.",
"17":"Heals 20 HP of one Pokémon.",
"26":"Heals 50 HP of one Pokémon.",
"28":"Brings back a fainted Pokémon with half its HP.",
"234":"Slowly heals the holder in battle.",
"538":"Hardens a Pokémon that has yet to evolve."
}
